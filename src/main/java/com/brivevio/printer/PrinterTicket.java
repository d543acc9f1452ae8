/*
 * Sends a finished ESC/POS ticket to a network printer on raw TCP port 9100. print runs
 * printESCTicket on the caller's thread, and that method is synchronized on the class, so tickets
 * go out one at a time. A failure to connect, write or close ends in a red popup with the job's
 * error message. A missing IP gets the same popup without any connection attempt.
 * getStringFromInputStream reads a stream fully into a UTF-8 string.
 */
package com.brivevio.printer;

import com.brivevio.pro_caisse.MainApp;
import com.brivevio.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PrinterTicket {

    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private final static int VENDOR_ID = 0;
    private final static int PRODUCT_ID = 1;


    public static void print(ActionPrint actionPrint) {

                        printESCTicket(actionPrint);
    }


    public static synchronized void printESCTicket(ActionPrint actionPrint) {
        // getPrinterData must be non-null here; only the IP is checked.
        if(actionPrint.getPrinterData().getIp() !=null) {
            System.out.println("++++++++++++++++ printAction.getPrinterData().getIp() : " + actionPrint.getPrinterData().getIp());
            Socket socket = null;
            OutputStream os = null;
            try {
                socket = new Socket();
                // Waits at most 3000 ms for the connection. A timeout is an IOException and leads
                // to the popup.
                socket.connect(new InetSocketAddress(actionPrint.getPrinterData().getIp(), 9100), 3000);
                // Bytes are written one at a time, so buffering avoids one socket write per byte.
                // write(int) sends the low 8 bits, so negative values from EscPosTicket.append go out
                // as their original byte.
                os = new BufferedOutputStream(socket.getOutputStream());
                if (actionPrint.getTicket() != null) {
                    for (int b : actionPrint.getTicket().bytes) os.write(b);
                }


            } catch (IOException e) {
                System.out.println("+++++++++++++ error");
                Utils.showPopupMessage(
                        actionPrint.getErrMsg(), MainApp.stageMain,
                        Utils.COLOR_RED
                );
            } finally {
                try {
                    // Closing the buffered stream flushes whatever is still buffered, so the end
                    // of the ticket reaches the printer here. A failure here also shows the popup,
                    // so one job can show several popups.
                    if (os != null) os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.showPopupMessage(
                            actionPrint.getErrMsg(), MainApp.stageMain,
                            Utils.COLOR_RED
                    );
                }
                try {
                    if (socket != null) socket.close();
                } catch (IOException e) {
                    Utils.showPopupMessage(
                            actionPrint.getErrMsg(), MainApp.stageMain,
                            Utils.COLOR_RED
                    );
                }
            }
        }else
            Utils.showPopupMessage(
                    actionPrint.getErrMsg()+"\n adresse ip non défini ", null,
                    Utils.COLOR_RED
            );
    }



    /**
     * Reads in 1024-byte chunks until end of stream and decodes the result as UTF-8. After a read
     * error, the bytes read so far are still returned. The stream is left open.
     */
    public static String getStringFromInputStream(InputStream is) {

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;

        try {
            while ((length = is.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String res="";
        try {
             res = result.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;

    }

}
