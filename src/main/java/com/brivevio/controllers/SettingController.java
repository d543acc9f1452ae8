/*
 * Fills the settings form on init and writes it back on save. init reads the device IP address
 * from the database and all other values from the shared app config, and it creates the
 * DatalogicSystem that save needs, so it must run first. save writes the IP address to the
 * database, copies it to Utils.ip_address, then updates the config object and saves it to file.
 */
package com.brivevio.controllers;

import com.brivevio.config.AppConfig;
import com.brivevio.config.ConfigurationManager;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.pro_caisse.MainApp;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class SettingController {

    @FXML
    Button btn_back;
    @FXML
    TextField ip_address;
    @FXML
    TextField promo;
    @FXML
    TextField nom_tablette;
    @FXML
    TextField first_number_table;
    @FXML
    TextField last_number_table;
    @FXML
    TextField ip_printer;
    @FXML
    CheckBox display_time;
    @FXML
    Button btn_save;
    private DatalogicSystem dlSystem;
    private AppConfig appConfig;
    @FXML
    CheckBox shared_order;
    ConfigurationManager mConfigurationManager = ConfigurationManager.getInstance();

    /**
     * Any SQLException while reading the IP address skips filling the remaining fields.
     */
    void init() {
        try {
            appConfig = mConfigurationManager.getAppConfig();

            btn_back.setAlignment(Pos.CENTER_LEFT);
            Image imageBack = new Image(getClass().getResourceAsStream("/images/go_back_xhdpi.png"));
            btn_back.setGraphic(new ImageView(imageBack));

            Image imageSave = new Image(getClass().getResourceAsStream("/images/save.png"));
            btn_save.setGraphic(new ImageView(imageSave));

            dlSystem = new DatalogicSystem();

            // Only the IP address comes from the database; every other field comes from AppConfig.
            ip_address.setText(dlSystem.getIpAddress());

            String val_promo = appConfig.getPromo();
            if (val_promo != null) {
                promo.setText(val_promo);
            }
            String val_name = appConfig.getNom_tablette();
            if (val_name != null) {
                nom_tablette.setText(val_name);
            }

            // Table numbers are ints, so these fields always show a number, even when nothing was
            // configured.
            int val_first_number_table = appConfig.getFirst_number_table();
            first_number_table.setText(String.valueOf(val_first_number_table));

            int val_number_tables = appConfig.getLast_number_table();
            last_number_table.setText(String.valueOf(val_number_tables));

            display_time.setSelected(appConfig.isDisplay_time());
            shared_order.setSelected(appConfig.isShared_order());

            ip_printer.setText(appConfig.getIp_printer());
        } catch (SQLException ex) {
            Logger.getLogger(MenuController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Switches the main stage back to the menu scene without saving.
     */
    public void back() {
        MainApp.stageMain.setScene(MenuController.VIEW_MENU);
    }

    public void save() {
        try {

            // The database update comes first, so if it fails, nothing after it runs and the
            // config file is left unchanged.
            dlSystem.updateIpAddress(ip_address.getText());
            // Kept in a static field so that other code reads the new address without a new query.
            Utils.ip_address = ip_address.getText();
            appConfig.setPromo(promo.getText());
            appConfig.setNom_tablette(nom_tablette.getText());
            // Both table-number fields must hold integers. Integer.parseInt rejects anything else
            // with NumberFormatException, which is not one of the types caught below, and any
            // config fields already set stay only in memory.
            appConfig.setFirst_number_table(Integer.parseInt(first_number_table.getText()));
            appConfig.setLast_number_table(Integer.parseInt(last_number_table.getText()));
            appConfig.setDisplay_time(display_time.isSelected());
            appConfig.setShared_order(shared_order.isSelected());
            System.out.println("++++++++++++ ip_printer : " + ip_printer);
            // A null field text is stored as an empty string.
            appConfig.setIp_printer((ip_printer.getText()==null) ? "": ip_printer.getText());
            ConfigurationManager.save(appConfig);
            Utils.showPopupMessage("infomrations Enregisté", MainApp.stageMain, Utils.COLOR_GREEN);
        } catch (SQLException | IOException ex) {
            Logger.getLogger(SettingController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
