package com.brivevio.utils;

import com.brivevio.dao.DatalogicOrders;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.TicketAvoir;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.printer.PrinterHelper;
import com.brivevio.services.AvoirService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PaymentUtils {

	/**
	 * Changes m_aPaymentInfo in place: every Espece entry is removed from it and merged into one
	 * cash payment.
	 */
	public static List<Payment> getPaymentToSave(List<Payment> m_aPaymentInfo, Map<Integer, TicketAvoir> ticketAvoirs, DatalogicOrders dlOrders) {
		// Regroup all Payment 'espece' to one
		List<Payment> paymentsToSave = new ArrayList<>();
		List<Payment> paymentsToRemove = new ArrayList<>();
        Payment paymentCash = new Payment(); paymentCash.setNamePayment("Espece");
        // This merge has to come before the overpayment loop, which checks the merged cash paid
        // amount.
        for (Payment paymentInfo : m_aPaymentInfo) {
        	if(paymentInfo.getNamePayment().equals("Espece")) {
        		paymentCash.setTotal(paymentCash.getTotal() + paymentInfo.getTotal());
        		paymentCash.setPaid(paymentCash.getPaid() + paymentInfo.getPaid());
        		paymentsToRemove.add(paymentInfo);
        	}
        }
        m_aPaymentInfo.removeAll(paymentsToRemove);
        // Transform excess of ticket in avoir
        for (Payment paymentInfo : m_aPaymentInfo) {
        	// Ticket Resto matches case-sensitively, avoir in any case. Overpayment raises the
        	// total to the paid amount. The excess comes off the cash total when cash paid covers
        	// it; otherwise it is saved as a negative Avoir. Example: total 8, paid 10 and cash
        	// paid 5 lower the cash total by 2; with no cash, Avoir -2 is added.
        	if((paymentInfo.getNamePayment().equals("Ticket Resto") || paymentInfo.getNamePayment().equalsIgnoreCase("avoir")) && paymentInfo.getPaid() > paymentInfo.getTotal()) {
        		double totalPayment = paymentInfo.getTotal();
        		double restPayment = paymentInfo.getPaid() - totalPayment;
        		paymentInfo.setTotal(paymentInfo.getPaid());
    			if(paymentCash.getPaid() >= restPayment) {
    				paymentCash.setTotal(paymentCash.getTotal() - restPayment);
    			} else {
    				paymentsToSave.add(new Payment("Avoir", -restPayment, -restPayment, paymentInfo.getNamePayment()));
    			}
    			paymentsToSave.add(paymentInfo);
        	} else { // Others Payment
	        	paymentsToSave.add(paymentInfo);
	        }
		}
        // The merged cash payment is kept only when its total is positive.
        if(paymentCash.getTotal() > 0) paymentsToSave.add(paymentCash);
        
        // Update voucher
        if(ticketAvoirs != null) {
			for (Map.Entry<Integer,TicketAvoir> entry : ticketAvoirs.entrySet()) {
		        TicketAvoir ticket = entry.getValue();
		        
		        ticket.setUsed(true);
				// A failed update is logged and the remaining vouchers are still processed.
				try {
					dlOrders.updateTicketAvoir(ticket);
				} catch (SQLException ex) {
		            Logger.getLogger(PaymentUtils.class.getName()).log(Level.SEVERE,
			                null, ex);
				} 
		    }
        }

		return paymentsToSave;
	}

	/**
	 * Stores a credit note, with its bar code and expiry date, for each negative "Avoir" payment
	 * of a saved ticket (the excess of a voucher), and prints its bar code ticket.
	 */
	public static void addAvoirs(TicketInfo ticket, DatalogicOrders dlOrders, Printer printerCaisse) throws SQLException {
		AvoirService avoirService = new AvoirService(dlOrders);
		for (Payment payment : ticket.getPayments()) {
			if (payment.getNamePayment().equals("Avoir") && payment.getTotal() < 0) {
				TicketAvoir avoir = avoirService.addTicketAvoir(payment.getTotal(), avoirService.getDateExpire(), payment.getOrigin());
				if (printerCaisse != null) {
					new PrinterHelper().printBarCode(ticket, String.valueOf(ticket.getNumero_order()), null, avoir.getBar_code(), printerCaisse);
				}
			}
		}
	}
	
}
