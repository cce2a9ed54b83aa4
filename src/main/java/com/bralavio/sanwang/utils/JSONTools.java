/*
 * Converts between the server's strings and the DataCollection and DataTable row types. Requests
 * are built by hand as JSON-like text with unquoted keys and single-quoted values; replies are
 * parsed with org.json. jsonToDataTable reads the reply envelope (errcode, result, netseqno, desc)
 * into the public fields, then turns record into rows, handing arrays to
 * jsonStringToDataCollection. The public fields are per-instance state that only the parsing
 * methods update; a key missing from a reply leaves the earlier value.
 */
package com.bralavio.sanwang.utils;

import android.content.Context;
import android.util.Log;

import com.raldato.core.helper.Basic;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONTools {
    public String message;
    /**
     * Stays false until a reply with result equal to 1 is parsed.
     */
    public Boolean success = false;
    public int errcode = 0;
    public String netSeqNo = "00000000";
    private static final String NULL = "null";

    public static DataCollection toCollection(String param) throws Exception{
        // Returns null, not an empty collection, for null, empty or the text "null".
        if(param == null || param.length() == 0 || "null".equals(param)) {
            return null;
        }
        DataCollection dc = new DataCollection();
        JSONObject json = new JSONObject(param);
        JSONArray names = json.names();
        for (int i = 0; i < names.length(); i++) {
            Object o = json.get(names.getString(i));
            // org.json gives JSON null as an object whose text is "null"; that, and any value
            // whose text is null in any case such as "NULL", becomes "". Nested objects and arrays
            // are kept as org.json objects.
            if(o == null || o.toString().toUpperCase().equals("NULL")){
                o = "";
            }
            Data data = new Data(names.getString(i), o);
            dc.add(data);
        }
        return dc;
    }

    /**
     * datacollection转json
     * @param context 程序环境
     * @param service_name 业务编码
     * @param dc datacollection
     */
    public String dataCollectionToJSON(Context context, String service_name, DataCollection dc) throws Exception {
        StringBuffer buff = new StringBuffer();
        String result = "";
        DataCollection dataCollection = null;
        try {
            // The output uses unquoted keys and single-quoted values, with \ and ' escaped by a
            // backslash. For example, service "A1" with Name=x gives
            // {actionCode:'A1',sign:'',params:{name:'x'}}. Keys are lower-cased, and a null value
            // becomes ''.
            buff.append("{actionCode:'");
            buff.append(service_name);
            buff.append("'");
            buff.append(",");
            buff.append("sign:'");
            buff.append("");
            buff.append("'");
            buff.append(",");
            buff.append("params:{");
            if (dc != null) {

                dataCollection = dc ;

            } else {
                dataCollection = new DataCollection();
            }

            for (Data item : dataCollection) {
                // Names are lower-cased, so two items whose names differ only in case print the
                // same key.
                buff.append(item.getName().toLowerCase());
                buff.append(":'");
                if (item.getStringValue() != null) {
                    // Backslashes are doubled first, then single quotes get a backslash; the other
                    // order would double the backslash just added. For example, it's becomes
                    // it\'s.
                    buff.append(item.getStringValue().toString().replace("\\", "\\\\").replace("'", "\\'"));
                    buff.append("',");
                } else {
                    buff.append("',");
                }
            }
            // 去掉最后的逗号（没有项时不去）
            String temp = buff.substring(0, buff.length() - (buff.charAt(buff.length() - 1) == ',' ? 1 : 0));
            buff.delete(0, buff.length());
            buff.append(temp);
            buff.append("}}");

        } catch (Exception ex) {
            throw ex;
        }
        result = buff.toString();
        return result;
    }

    //数据集合构建为json字符串
    public String dataTableToJSON(DataTable dataTable) throws Exception {
        StringBuffer buff = new StringBuffer();
        String result = "";
        try {
            // The output is a fragment, not an object: one row Name=x gives datas:[{name:'x'}],
            // and a null or empty table gives datas:[].
            buff.append("datas");
            buff.append(":[");
            if (dataTable != null && dataTable.size() > 0) {
                for (DataCollection collection : dataTable) {
                    buff.append("{");
                    for (Data data : collection) {

                        buff.append(data.getName().toLowerCase());
                        buff.append(":'");
                        if (data.getStringValue() != null) {
                            buff.append(data.getStringValue().toString().replace("\\", "\\\\").replace("'", "\\'"));
                            buff.append("',");
                        } else {
                            buff.append("',");
                        }
                    }
                    //去掉最后一个逗号（空行没有）
                    String temp = buff.substring(0, buff.length() - (buff.charAt(buff.length() - 1) == ',' ? 1 : 0));
                    buff.delete(0, buff.length());
                    buff.append(temp);
                    buff.append("},");
                }
            }
            // 去掉最后的逗号（没有项时不去）
            String temp = buff.substring(0, buff.length() - (buff.charAt(buff.length() - 1) == ',' ? 1 : 0));
            buff.delete(0, buff.length());
            buff.append(temp);
            buff.append("]");

        } catch (Exception ex) {
            throw ex;
        }
        result = buff.toString();
        return result;
    }

    //json字符串反构建为数据集合
    public DataTable jsonToDataTable(String jsonStr) {
        DataTable table = new DataTable();
        if (jsonStr != null) {
            try {
                if (jsonStr.trim().length() > 0) {
                    // A leading byte-order mark is removed before parsing.
                    if (jsonStr.startsWith("\ufeff")) {
                        jsonStr = jsonStr.substring(1);
                    }
                    JSONObject data = new JSONObject(jsonStr);

                    try {
                        // A missing errcode means 0. A non-numeric one sets success false here,
                        // but the result check below sets success again either way.
                        if (!data.has("errcode")) this.errcode = 0;
                        else this.errcode = data.getInt("errcode");
                    } catch (Exception ex) {
                        this.success = false;
                        Log.e("success", ex.getMessage());
                    }
                    try {
                        // A missing or non-numeric result makes getInt throw, so success ends
                        // false.
                        if (data.getInt("result") == 1) {
                            this.success = true;
                        } else {
                            this.success = false;
                        }
                    } catch (Exception ex) {
                        this.success = false;
                        Log.e("success", ex.getMessage());
                    }
                    if (data.has("netseqno")) this.netSeqNo = data.getString("netseqno");
                    if (data.has("desc")) {
                        this.message = data.getString("desc");
                        // message is set from desc after Basic.decode.
                        this.message = Basic.decode(this.message);
                    }
                    // On failure the envelope fields are set and an empty table is returned; on
                    // success a missing record returns null rather than a table.
                    if (this.success) {
                        if (data.has("record")) {
                            String content = data.getString("record");
                            // Any record text that does not both start with [ and end with ] is
                            // parsed as a single object and becomes one row.
                            if (content == null || !content.startsWith("[") || !content.endsWith("]"))
                            {
                                DataCollection item = new DataCollection();
                                JSONObject json = new JSONObject(content);
                                JSONArray names = json.names();
                                int len = names.length();
                                for (int i = 0; i < len; i++) {
                                    Object o = json.get(names.getString(i));
                                    // Null values become "" and keep the full key. Other values
                                    // are decoded, and a key containing _ keeps only the part
                                    // after the first _: a_b and a_b_c both give b. A key like x_
                                    // splits into one part, so the index throws and the outer
                                    // catch returns an empty table.
                                    if (o == null || o.toString().toUpperCase().equals("NULL")) {
                                        Data newData = new Data(names.getString(i), "");
                                        item.add(newData);

                                    } else {
                                        if (names.getString(i).toString().contains("_")) {
                                            Data newData = new Data(names.getString(i).split("_")[1].toString(), Basic.decode(o.toString()));
                                            item.add(newData);
                                        } else {
                                            Data newData = new Data(names.getString(i), Basic.decode(o.toString()));
                                            item.add(newData);
                                        }
                                    }
                                }
                                table.add(item);
                            } else {
                                // An array ending in [{}] counts as no rows and returns the empty
                                // table.
                                if (content.endsWith("[{}]")) return table;
                                this.jsonStringToDataCollection(content, table);
                            }
                        } else {
                            return null;
                        }
                    }
                }
            } catch (Exception ex) {
                // Any parse failure records the exception message and returns the table with the
                // rows added so far.
                this.success = false;
                this.message = ex.getMessage();
                return table;
            }
        }
        return table;
    }

    /**
     * The key and null rules match the single-object branch of jsonToDataTable; any exception
     * reaches the caller.
     */
    public void jsonStringToDataCollection(String jsonStr, DataTable table) throws Exception {
        try {
            // Null or blank text adds nothing and returns without error.
            if (jsonStr == null || jsonStr.trim().equals("")) return;
            JSONArray array = new JSONArray(jsonStr);
            // 转换为JSONObject
            int len = array.length();
            JSONObject json;
            JSONArray names;
            for (int i = 0; i < len; i++) {
                json = array.getJSONObject(i);
                names = json.names();
                // Each element must be an object or getJSONObject throws; an object with no keys
                // is skipped and adds no row.
                if (names == null) {
                    continue;
                }
                DataCollection item = new DataCollection();
                int length = names.length();
                for (int j = 0; j < length; j++) {
                    Object o = json.get(names.getString(j));
                    if (o == null || o.toString().toUpperCase().equals("NULL")) {
                        Data newData = new Data(names.getString(j), "");
                        item.add(newData);
                    } else {
                        if (names.getString(j).toString().contains("_")) {
                            Data newData = new Data(names.getString(j).split("_")[1].toString(), Basic.decode(o.toString()));
                            item.add(newData);
                        } else {
                            Data newData = new Data(names.getString(j), Basic.decode(o.toString()));
                            item.add(newData);
                        }
                    }
                }

                table.add(item);
            }

        } catch (Exception ex) {
            throw ex;
        }
    }

    public DataCollection jsonToDataCollection(String jsonStr) {
        DataCollection item = new DataCollection();
        if (jsonStr != null) {
            try {
                if (jsonStr.trim().length() > 0) {
                    if (jsonStr.startsWith("\ufeff")) {
                        jsonStr = jsonStr.substring(1);
                    }
                    JSONObject data = new JSONObject(jsonStr);

                    JSONArray names = data.names();
                    // An object with no keys yields an empty collection.
                    if (names == null) return item;
                    int len = names.length();
                    for (int i = 0; i < len; i++) {
                        Object o = data.get(names.getString(i));
                        // Unlike the table parsers, null values are left out entirely rather than
                        // stored as "".
                        if (o != null && !o.toString().toUpperCase().equals("NULL")) {
                            if (names.getString(i).equals("record")) {//跳过record字段
                                continue;
                            }
                            // Only JSONException is caught here; an index error from a key like x_
                            // reaches the outer catch, which returns the fields collected so far.
                            try {
                                if (names.getString(i).toString().contains("_")) {
                                    Data newData = new Data(names.getString(i).split("_")[1].toString(), Basic.decode(o.toString()));
                                    item.add(newData);
                                } else {
                                    Data newData = new Data(names.getString(i), Basic.decode(o.toString()));
                                    item.add(newData);
                                }

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                this.success = false;
                this.message = ex.getMessage();
                return item;
            }
        }
        return item;
    }

}
