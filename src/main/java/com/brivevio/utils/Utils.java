/*
 * Holds application-wide static settings and the current user, and offers small helpers. These
 * pick screen bounds for the platform, convert RGB text to a hex colour and build price text.
 * Others show timed popup messages centred on a stage, encode and decode version numbers, and
 * build a four-digit code from today's date. None of the public static fields is final, so any
 * code can read or reassign them.
 */
package com.brivevio.utils;

import com.gluonhq.charm.down.common.JavaFXPlatform;
import com.brivevio.modeles.User;

import java.util.Date;

import javafx.animation.PauseTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Label;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

public class Utils {

	public static String SOFT_VERSION = "1.1";
	public static String ip_address;
	public static String COLOR_GREEN = "greenyellow";
	public static String COLOR_RED = "red";
	public static int dateEnd = 23;
	public static int dateStart = 7;
	public static String DB_VERSION = "7";
	public static User user;
	public static String hostname_kitchen_db = "192.168.1.104";
	public static String name_kitchen_db = "db_procaisse_kitchen";
	public static String port_kitchen_db = "3306";
	public static String user_kitchen_db = "procaisse";
	public static String password_kitchen_db = "PASSWORD_PLACEHOLDER";
	
	public static Rectangle2D getSize(){
		Rectangle2D bounds;
		// Desktop uses the full screen bounds; other platforms use the visual bounds, which leave
		// out system bars.
		if (JavaFXPlatform.isDesktop()){
			bounds = Screen.getPrimary().getBounds();
		}else{
			bounds = Screen.getPrimary().getVisualBounds();
		}
		return bounds;
	}

	public static String getColor(String valColor) {
		String[] tabColor = valColor.split(",");
		// Expects three comma-separated decimal components: 255,128,0 gives #ff8000, and fewer
		// than three parts throw ArrayIndexOutOfBoundsException.
		String webFormat = String.format("#%02x%02x%02x", Integer.parseInt(tabColor[0]), Integer.parseInt(tabColor[1]), Integer.parseInt(tabColor[2]));
		return webFormat;
	}

	public static String currencyFormat(double price_sell) {
		// Uses Double's default text with no rounding, so 3 prints as 3.0 €.
		return price_sell + " €";
	}
	
	public static Popup createPopup(final String message, final String colorBackground) {
        final Popup popup = new Popup();
        popup.setAutoFix(true);
        // Auto-hide closes the popup when it loses focus, for example on a click elsewhere.
        popup.setAutoHide(true);
        popup.setHideOnEscape(true);
        Label label = new Label(message);
        label.getStylesheets().add("/styles/Styles.css");
        label.getStyleClass().add("popup");
        label.setStyle("-fx-background-color: " + colorBackground + ";");
        popup.getContent().add(label);
        return popup;
    }
    
    public static void showPopupMessage(String msg, final Stage owner, String colorBackground) {
    	final Popup popup = createPopup(msg, colorBackground);
        // Centring runs in the shown handler, because the popup's width and height are known only
        // once it is displayed.
        popup.setOnShown(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent e) {
                popup.setX(owner.getX() + owner.getWidth() / 2 - popup.getWidth() / 2);
                popup.setY(owner.getY() + owner.getHeight() / 2 - popup.getHeight() / 2);
            }
        });
        // Hides the popup three seconds after it is shown, unless it was closed sooner.
        PauseTransition delay = new PauseTransition(Duration.seconds(3));
        delay.setOnFinished(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				popup.hide();
			}
        	
        });
        popup.show(owner);
        delay.play();
    }
    
    /**
     * Behaves like NumericUtils.decodeAppVersionNumber: dots are removed, the rest is parsed and
     * null stays null.
     */
    public static Integer decodeAppVersionNumber(String versionNumber) {
		Integer result = null;
		if (versionNumber != null) {
			result = new Integer(versionNumber.replaceAll("[.]", ""));
		}
		return result;

	}
    
	/**
	 * Uses the same algorithm as NumericUtils.encodeAppVersionNumber, so 133 gives 1.33.
	 */
	public static String encodeAppVersionNumber(Integer numberToFormat) {
		String result = "";
    	if (numberToFormat == null) {
			result = null;
		} else {
			String s = numberToFormat.toString();
			String out = "";
			int i = 0;
			for (int x = s.length() - 1; x >= 0; x--) {
				i++;
				if (i == 2 && x > 0) {
					i = 0;
					out += s.charAt(x);
					out += ".";
				} else {
					out += s.charAt(x);
				}
			}
			result = new StringBuilder(out).reverse().toString();
		}
		return result;
    }

	public static String generatorDailyCode(){
		Date currentDate = new Date();
		// getDate runs 1 to 31 and getMonth 0 to 11, so both parts have two digits and the code
		// has four: day 5 of the third month gives 53 then 15, so 5315.
		String code = (currentDate.getDate()+48) + "" + (currentDate.getMonth() + 13);
		return code;
	}
}
