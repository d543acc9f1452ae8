/*
 * Carries one print job (the ESC/POS ticket, the printer settings and the error message) and runs
 * it. execute echoes the ticket's byte stream to standard output between dashed lines. It then
 * hands the whole object to PrinterTicket.print, which reads the ticket, printer data and error
 * message back through the getters. errTitle and identifiantTicket stay null until their setters
 * are called.
 */
package com.brivevio.printer;

import com.brivevio.modeles.Printer;

import java.util.List;

class ActionPrint {
    private String errTitle;
    private String identifiantTicket;

    private boolean serialPrinter;
    private EscPosTicket ticket;
    private boolean usbPrinter;
    private boolean reseauPrinter;
    private String errMsg;
    /**
     * Must be non-null before execute, because PrinterTicket reads its IP without checking it.
     */
    private Printer printerData;

    ActionPrint(boolean usbPrinter, boolean serialPrinter,boolean reseauPrinter, EscPosTicket ticket, String identifiantTicket, String errMsg,
                Printer printer) {
        this.serialPrinter = serialPrinter;
        this.ticket = ticket;
        this.usbPrinter = usbPrinter;
        this.reseauPrinter = reseauPrinter;
        this.errMsg = errMsg;
        this.printerData = printer;

    }

    public boolean isSerialPrinter() {
        return serialPrinter;
    }

    public void setSerialPrinter(boolean serialPrinter) {
        this.serialPrinter = serialPrinter;
    }
    public boolean isReseauPrinter() {
        return reseauPrinter;
    }

    public void setReseauPrinter(boolean reseauPrinter) {
        this.reseauPrinter = reseauPrinter;
    }

    public EscPosTicket getTicket() {
        return ticket;
    }

    public void setTicket(EscPosTicket t) {
        ticket = t;
    }

    public boolean isUsbPrinter() {
        return usbPrinter;
    }

    public void setUsbPrinter(boolean usbPrinter) {
        this.usbPrinter = usbPrinter;
    }

    public String getErrTitle() {
        return errTitle;
    }

    public void setErrTitle(String errTitle) {
        this.errTitle = errTitle;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * A null ticket only skips the console echo; printing is still attempted, and PrinterTicket
     * then connects and sends nothing.
     */
    public void execute() {
        System.out.println("-------------------------------------------");
        if (getTicket() != null)
            printConsole(getTicket().bytes);

        System.out.println("-------------------------------------------");

        PrinterTicket.print(this);

    }



    public  String getIdentifiantTicket() {
        return identifiantTicket;
    }

    public void setIdentifiantTicket(String identifiantTicket) {
        this.identifiantTicket = identifiantTicket;
    }
    public Printer getPrinterData() {
        return printerData;
    }

    public void setPrinterData(Printer printerData) {
        this.printerData = printerData;
    }
    /**
     * Keeps the low 8 bits of each Integer, so a signed text value and a 0-255 command value for
     * the same byte both map back to it: -23 and 233 both become 0xE9. new String decodes with the
     * platform default charset, so accented text may look different from the paper, and command
     * bytes are printed as raw characters.
     */
    public void printConsole(List<Integer> byteList)
    {

        byte[] mesBytes = new byte[byteList.size()];
        int i = 0;
        for(Integer b: byteList)
        {
            mesBytes[i++] = b.byteValue();
        }
        String ticketContent = new String(mesBytes);
        System.out.println(ticketContent);
    }
}
