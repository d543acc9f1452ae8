/*
 * Keeps the tablet settings in a properties file in the platform's private storage, behind a
 * single lazily created instance. The constructor runs init to locate or create the file, then
 * load to read it. The file and the Properties object are static, so save and load rely on init
 * having run. getAppConfig turns the raw strings into typed values and fills defaults. save does
 * the reverse and rewrites the whole file.
 */
package com.brivevio.config;

import com.gluonhq.charm.down.common.PlatformFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigurationManager {
    
    /**
     * One AppConfig object reused by every getAppConfig call. Each call overwrites its fields, so
     * earlier callers see the new values.
     */
    private final AppConfig appConfig = new AppConfig();
    private static ConfigurationManager m_instance;
    public static Properties props;
    private static final String FILE_NAME = "tabletto.properties";
    private static File configfile;
    
    /**
     * Builds the manager on the first call only. Later calls return that same object without
     * reloading the file.
     */
    public static ConfigurationManager getInstance(){
        if (m_instance == null){
            m_instance = new ConfigurationManager();
        }
        return m_instance;
    }
    
    private ConfigurationManager() {
        init();
        load();
    } 

    /**
     * Swaps in an empty Properties object. Any values loaded earlier are gone until load runs
     * again.
     */
    public static void init() {
        try {
            File dir = PlatformFactory.getPlatform().getPrivateStorage();
            configfile = new File(dir, FILE_NAME);
            if (!configfile.exists()) {
                configfile.createNewFile();
            }
            props = new Properties();
        } catch (IOException ex) {
            Logger.getLogger(ConfigurationManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String getProperty(String key) {
        return props.getProperty(key);
    }
    
    /**
     * Adds the file's entries to props, replacing keys that already exist. An unreadable or
     * missing file is only logged.
     */
    public static void load() {
        InputStream in;
        try {
            in = new FileInputStream(configfile);
            if (in != null) {
                props.load(in);
                in.close();
            } 
        } catch (FileNotFoundException ex) {
            Logger.getLogger(ConfigurationManager.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ConfigurationManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Null strings are stored as "", ints as decimal text, and booleans as "yes"/"no". For
     * example, display_time true becomes display.time=yes. Every key already in props is written
     * out too, not just these seven.
     */
    public static void save(AppConfig appConfig) throws IOException {

        props.setProperty("promo", appConfig.getPromo() == null ? "" : appConfig.getPromo()); 
        props.setProperty("name.tabletto", appConfig.getNom_tablette() == null ? "" : appConfig.getNom_tablette()); 
        props.setProperty("number.tables", String.valueOf(appConfig.getLast_number_table())); 
        props.setProperty("first.number.table", String.valueOf(appConfig.getFirst_number_table())); 
        props.setProperty("display.time", appConfig.isDisplay_time() ? "yes" : "no");  
        props.setProperty("shared.order", appConfig.isShared_order() ? "yes" : "no");
        props.setProperty("ip.printer", appConfig.getIp_printer() == null ? "" : appConfig.getIp_printer());

        // Opening the stream truncates the existing file before store writes the new content.
        OutputStream out = new FileOutputStream(configfile);
        if (out != null) {
            props.store(out, "Tabletto. Configuration file.");
            out.close();
        } 
    }

    /**
     * A missing first.number.table gives 1 and a missing number.tables gives 20. A non-numeric
     * value makes Integer.parseInt throw NumberFormatException. Only the exact text "yes" makes a
     * flag true.
     */
    public AppConfig getAppConfig() {

        appConfig.setPromo(props.getProperty("promo"));  
        appConfig.setNom_tablette(props.getProperty("name.tabletto")); 
        appConfig.setFirst_number_table(props.getProperty("first.number.table") == null ? 1 : Integer.parseInt(props.getProperty("first.number.table"))); 
        appConfig.setLast_number_table(props.getProperty("number.tables") == null ? 20 : Integer.parseInt(props.getProperty("number.tables"))); 
        appConfig.setDisplay_time(props.getProperty("display.time") == null ? false : props.getProperty("display.time").equals("yes")); 
        appConfig.setShared_order(props.getProperty("shared.order") == null ? false : props.getProperty("shared.order").equals("yes")); 
        appConfig.setIp_printer(props.getProperty("ip.printer")); 
        
        return appConfig;
    } 
}
