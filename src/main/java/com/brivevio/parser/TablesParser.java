/*
 * Reads the "tables" array of a JSON object as a list of table numbers in array order; a missing
 * array or a non-integer entry makes org.json throw.
 */
package com.brivevio.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TablesParser {

    public static List<Integer> getTables(JSONObject obj) {


        List<Integer> tables = new ArrayList<>();

        JSONArray arrayTables = obj.getJSONArray("tables");

        for (int j = 0; j < arrayTables.length(); j++) {

            int num_table = arrayTables.getInt(j);

            tables.add(num_table);
        }

        return tables;

    }

}
