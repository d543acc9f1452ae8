/*
 * Entete is a plain value holder for one document header. It holds the issuing company's identity
 * and address, the document and ticket numbers, the software version, print and line counts, the
 * operation type, a timestamp, a status and a signature. Its single constructor takes every field,
 * and no method derives one field from another. Each getter returns the stored value as it is.
 */
package com.brivevio.modeles;

import java.util.Date;

public class Entete {

    /**
     * id and numDoc are separate String fields, and the class neither generates nor validates
     * either of them.
     */
    private String id;
    private String numDoc;
    private String versionSoft;
    /**
     * nbPrint and nb_lines are plain counters set from outside. Nothing here increments them or
     * checks one against the other.
     */
    private int nbPrint;
    private String company;
    private String address;
    private String zipCode;
    private String city;
    private String country;
    private String siret;
    private String codeNAF;
    private String tvaIntra;
    private String typeOperation;
    private int nb_lines;
    /**
     * Date is mutable, and the getter and setter pass the same object. Changing a returned Date
     * therefore changes this header's timestamp too.
     */
    private Date timestampGDH;
    private int ticket;
    private String signature;
    private String statutTicket;

    /**
     * Parameter order does not follow field order: timestampGDH comes right after tvaIntra and
     * before typeOperation, and statutTicket comes before signature. Several neighbouring
     * parameters are all String, so swapping typeOperation, statutTicket or signature still
     * compiles. Callers must match this order exactly.
     */
    public Entete(String id, String numDoc, String versionSoft, int nbPrint, String company, String address, String zipCode, String city, String country, String siret, String codeNAF, String tvaIntra, Date timestampGDH, String typeOperation, int nb_lines, int ticket, String statutTicket, String signature) {
        this.id = id;
        this.numDoc = numDoc;
        this.versionSoft = versionSoft;
        this.nbPrint = nbPrint;
        this.company = company;
        this.address = address;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
        this.siret = siret;
        this.codeNAF = codeNAF;
        this.tvaIntra = tvaIntra;
        this.timestampGDH = timestampGDH;
        this.typeOperation = typeOperation;
        this.nb_lines = nb_lines;
        this.ticket = ticket;
        this.signature = signature;
        this.statutTicket = statutTicket;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumDoc() {
        return numDoc;
    }

    public void setNumDoc(String numDoc) {
        this.numDoc = numDoc;
    }

    public String getVersionSoft() {
        return versionSoft;
    }

    public void setVersionSoft(String versionSoft) {
        this.versionSoft = versionSoft;
    }

    public int getNbPrint() {
        return nbPrint;
    }

    public void setNbPrint(int nbPrint) {
        this.nbPrint = nbPrint;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSiret() {
        return siret;
    }

    public void setSiret(String siret) {
        this.siret = siret;
    }

    public String getCodeNAF() {
        return codeNAF;
    }

    public void setCodeNAF(String codeNAF) {
        this.codeNAF = codeNAF;
    }

    public String getTvaIntra() {
        return tvaIntra;
    }

    public void setTvaIntra(String tvaIntra) {
        this.tvaIntra = tvaIntra;
    }

    public int getNb_lines() {
        return nb_lines;
    }

    public void setNb_lines(int nb_lines) {
        this.nb_lines = nb_lines;
    }

    public Date getTimestampGDH() {
        return timestampGDH;
    }

    public void setTimestampGDH(Date timestampGDH) {
        this.timestampGDH = timestampGDH;
    }

    public int getTicket() {
        return ticket;
    }

    public void setTicket(int ticket) {
        this.ticket = ticket;
    }

    public String getTypeOperation() {
        return typeOperation;
    }

    public void setTypeOperation(String typeOperation) {
        this.typeOperation = typeOperation;
    }

    public String getStatutTicket() {
        return statutTicket;
    }

    public void setStatutTicket(String statutTicket) {
        this.statutTicket = statutTicket;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
