/*
 * Returns which tables are occupied, from one of two sources. When the configuration has shared
 * orders enabled, it asks the web service on port 9095 at `Utils.ip_address`. Otherwise it reads
 * the local database through `DatalogicOrders`. `getOccupiedTables` catches every exception, logs
 * it and returns an empty list instead. Callers therefore cannot tell a failure from no occupied
 * tables. The service is a lazily created singleton that shares one `DatalogicOrders`.
 */
package com.brivevio.services;

import com.brivevio.config.AppConfig;
import com.brivevio.controllers.TableController;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.parser.TablesParser;
import com.brivevio.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class TablesService {

    /**
     * Created on the first `getInstance` call and reused afterwards.
     */
    private static TablesService m_instance;
    private DatalogicOrders dlOrders = new DatalogicOrders();

    private TablesService() { }

    public static TablesService getInstance() {
        if (m_instance == null) m_instance = new TablesService();
        return m_instance;
    }

    public List<Integer> getOccupiedTables(AppConfig config) {
        List<Integer> occupiedTables = new ArrayList<>();
        try {
            // Also inside the try: a null `config` throws here, and the caller simply gets the
            // empty list.
            if (config.isShared_order()) occupiedTables = getOccupiedTables_WS();
            else occupiedTables = getOccupiedTables_Local();
        } catch (Exception ex) {
            // Logged under the `TableController` logger name with no message, only the exception.
            Logger.getLogger(TableController.class.getName()).log(Level.SEVERE, null, ex);
        }
        return occupiedTables;
    }

    private List<Integer> getOccupiedTables_Local() throws SQLException {
        return dlOrders.getOccupiedTables();
    }

    private List<Integer> getOccupiedTables_WS() throws MalformedURLException, IOException {
        List<Integer> occupiedTables = new ArrayList<>();
        // `Utils.ip_address` is read on every call, so a changed address takes effect on the next
        // request.
        String url_base = "http://" + Utils.ip_address + ":9095/items/occupiedTables";

        URL url = new URL(url_base);
        URLConnection urlConn = url.openConnection();
        InputStream inputStream = urlConn.getInputStream();
        InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
        BufferedReader buffered = new BufferedReader(streamReader);

        StringBuilder body = new StringBuilder();
        String sResponse;
        while ((sResponse = buffered.readLine()) != null) body.append(sResponse);
        String responseText = body.toString();
        JSONObject data = new JSONObject(responseText);

        // Tables are parsed only when the response's "error" field equals "OK"; any other value
        // yields an empty list, and a missing field throws a JSON exception that the caller
        // catches.
        if (data.getString("error").equals("OK")) {
            occupiedTables = TablesParser.getTables(data);
        }

        return occupiedTables;
    }
}
