/*
 * Pulls the item catalogue and the user list from an HTTP service on port 9095 of the given host
 * and persists both locally. `synchronize` fetches items before users. An exception from the items
 * step propagates, so users are then not fetched. Each fetch reads the whole response into one
 * string and parses it with `org.json`. The result goes through `CarteParser` to the matching
 * persistence object: items to the caller's `DatalogicItems`, users to this service's own
 * `DatalogicUsers`.
 */
package com.brivevio.services;

import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicUsers;
import com.brivevio.modeles.User;
import com.brivevio.parser.CarteParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

public class SyncService {

    /**
     * Created once per service instance and reused by every user sync.
     */
    private DatalogicUsers dlUsers = new DatalogicUsers();

    public void synchronize(String ip_address, DatalogicItems dlItems) throws IOException, SQLException {
        // Runs first, so a failure here skips the user sync.
        synchronizeData(ip_address, dlItems);
        synchronizeUsers(ip_address);
    }

    private void synchronizeData(String ip_address, DatalogicItems dlItems) throws IOException, SQLException {
        // Plain HTTP; the address is inserted as given, so it may be a host name or an IP.
        String url_base = "http://" + ip_address + ":9095/items/list";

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
        Object[] result = CarteParser.parseCategories(data);
        // The parsed category array is persisted as one batch together with the source address.
        dlItems.persistGlobal(result, ip_address);
    }

    private void synchronizeUsers(String ip_address) throws IOException, SQLException {
        String url_base = "http://"+ ip_address + ":9095/items/users";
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
        List<User> users = CarteParser.parseUser(data);

        // Persists the whole parsed list in one call.
        dlUsers.persistUsers(users);
    }
}
