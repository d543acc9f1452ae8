/*
 * Mutable holder for the tablet's settings with no logic of its own.
 * ConfigurationManager.getAppConfig fills it from the properties file, and
 * ConfigurationManager.save writes it back. Both go through these getters and setters.
 */
package com.brivevio.config;

public class AppConfig {
    /**
     * Saved under "shared.order" as "yes" or "no". Any other stored text reads back as false.
     */
    private boolean shared_order; 
    private boolean display_time;
    private int first_number_table;
    /**
     * Saved under the key "number.tables", not a "last" key. It defaults to 20 when absent.
     */
    private int last_number_table;
    private String nom_tablette;
    private String ip_printer;
    private String promo;
    
    public String getPromo() {
        return promo;
    }
    
    public void setPromo(String promo) {
        this.promo = promo;
    } 
     
    public String getNom_tablette() {
        return nom_tablette;
    }

    public void setNom_tablette(String nom_tablette) {
        this.nom_tablette = nom_tablette;
    }
    
    public int getLast_number_table() {
        return last_number_table;
    }

    public void setLast_number_table(int last_number_table) {
        this.last_number_table = last_number_table;
    }

    public int getFirst_number_table() {
        return first_number_table;
    }

    public void setFirst_number_table(int first_number_table) {
        this.first_number_table = first_number_table;
    }

    
    public boolean isDisplay_time() {
        return display_time;
    }

    public void setDisplay_time(boolean display_time) {
        this.display_time = display_time;
    }
     
    public boolean isShared_order() {
        return shared_order;
    }

    public void setShared_order(boolean shared_order) {
        this.shared_order = shared_order;
    } 
 
    public String getIp_printer() {
        return ip_printer;
    }

    public void setIp_printer(String ip_printer) {
        this.ip_printer = ip_printer;
    }
}
