/*
 * Tests that run table sp's statements by id through CatvApplication.DB, using the database that
 * DatabaseTools copies at start. execute is used for statements that change rows, and executeTable
 * for those that return a DataTable. Parameters are built with dc from name/value pairs. Results
 * are compared column by column through column, so each test checks the order of rows as well as
 * their contents.
 */
package com.raldato.core.sqlite;

import com.bralavio.sanwang.application.CatvApplication;
import com.raldato.core.helper.Basic;
import com.raldato.core.helper.DataType;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The local database: table sp's statements on the copy DatabaseTools makes at start. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DatabaseTest
{
	private static DataCollection dc(Object... nameValue)
	{
		DataCollection c = new DataCollection();
		for (int i = 0; i < nameValue.length; i += 2)
			c.add(nameValue[i + 1] instanceof Data ? (Data) nameValue[i + 1] : new Data((String) nameValue[i], nameValue[i + 1]));
		return c;
	}

	private static void exec(String id, DataCollection params)
	{
		CatvApplication.DB.execute(id, params);
	}

	private static DataTable run(String id, DataCollection params)
	{
		return CatvApplication.DB.executeTable(id, params);
	}

	private static List<String> column(DataTable table, String name)
	{
		List<String> values = new ArrayList<String>();
		// A row without the named column makes get return null, which throws here.
		for (DataCollection row : table)
			values.add(row.get(name).getStringValue());
		return values;
	}

	/** An order as Main_TabHost_NoWorkList.insert passes it: server fields, state, the operator's. */
	private static DataCollection order(String billNo, String isComBill, int state, String operNo)
	{
		// state is passed as an int, and operid and deptid tie the order to an operator and a
		// department.
		return dc("BillNo", billNo, "Bussdesc", "安装", "CustName", "张三", "IsComBill", isComBill,
				"billtypename", "安装", "state", state, "operid", operNo, "deptid", "D01");
	}

	@Test
	public void repliedAndReloadedOrdersLeaveByState()
	{
		exec("spBillInfoAdd", order("SN0002", "", 0, "1001"));
		exec("spBillInfoAdd", order("SN0003", "0", 0, "1002"));
		exec("spBilledInfoAdd", order("SN0101", "1", 0, "1001"));
		exec("spBilledInfoAdd", order("SN0102", "1", 0, "1001"));
		DataCollection operator = dc("operid", "1001", "deptid", "D01");
		// An empty IsComBill reads back as "0".
		assertEquals("0", run("spBillInfo", dc("billno", "SN0002")).get(0).get("iscombill").getStringValue());

		// replied: only a taken order goes
		exec("spBilledInfoDel", dc("billno", "SN0101"));
		// SN0003 was not added as a taken order, so this delete leaves it listed for operator
		// 1002.
		exec("spBilledInfoDel", dc("billno", "SN0003"));
		assertEquals(Arrays.asList("SN0102"), column(run("spBilledInfoList", operator), "billno"));
		assertEquals(Arrays.asList("SN0003"), column(run("spBillInfoList", dc("operid", "1002", "deptid", "D01")), "billno"));

		// a new download clears its own state only
		exec("spBillInfoAllDel", operator);
		assertTrue(run("spBillInfo", dc("billno", "SN0003")).isEmpty());
		assertEquals(1, run("spBillInfo", dc("billno", "SN0102")).size());
		exec("spBilledInfoAllDel", operator);
		assertTrue(run("spBillInfo", dc("billno", "SN0102")).isEmpty());
	}

	@Test
	public void billTypesBySuperBillTypeAndCityCodeList()
	{
		// Type 12 appears twice, and city code -1 is also part of each query's list.
		String[][] types = { { "1", "有线", "0", "-1" }, { "2", "宽带", "0", "-1" }, { "11", "安装", "1", "21" },
				{ "12", "维修", "1", "-1" }, { "13", "移机", "1", "22" }, { "12", "维修2", "1", "-1" } };
		for (String[] t : types)
			exec("spBillTypeInfoAdd", dc("billtype", t[0], "billtypename", t[1], "superbilltype", t[2], "citycode", t[3], "billtypeversion", "5"));
		// as Main_TabHost_WorkList_Select asks: classes, then class 1's subtypes for city 21
		DataTable classes = run("spBillTypeInfoList", dc("superbilltype", 0, "CityCode", new Data("CityCode", "-1", DataType.Integer)));
		assertEquals(Arrays.asList("1", "2"), column(classes, "billtype"));
		// For class 1 and cities "21,-1", type 11 (city 21) and type 12 (-1) are returned, while
		// type 13 (city 22) is left out.
		DataTable subtypes = run("spBillTypeInfoList", dc("CityCode", new Data("CityCode", "21,-1", DataType.Integer), "superbilltype", "1"));
		assertEquals(Arrays.asList("11", "12"), column(subtypes, "billtype"));
		assertEquals("维修2", subtypes.get(1).get("billtypename").getStringValue()); // replaced, not added
		// No type has superbilltype 2, so this list is empty.
		assertTrue(run("spBillTypeInfoList", dc("CityCode", "21,-1", "superbilltype", "2")).isEmpty());
	}

	@Test
	public void pendingCallUploadsAreAddedListedAndDeleted()
	{
		String[] phones = { "13800000001", "13800000002" };
		String[] calls = new String[2];
		for (int i = 0; i < 2; i++)
		{
			// as CallLogQuery saves a finished call
			calls[i] = "{\"root\":({\"callphone\":\"" + phones[i] + "\"})}";
			// A call's code is the hash of its JSON text. The message is stored encoded, and
			// decoding it gives the text back.
			exec("spSendMessageAdd", dc("billNo", "SN0101", "code", calls[i].hashCode(), "message", Basic.encode(calls[i]),
					"callphone", phones[i], "number", phones[i], "calllength", "35", "calltime", "2024-05-01 10:00"));
		}
		DataTable pending = run("spSendMessageList", null);
		assertEquals(Arrays.asList("SN0101", "SN0101"), column(pending, "billNo"));
		assertEquals(calls[0], Basic.decode(pending.get(0).get("message").getStringValue()));
		// a failed upload keeps its reason (CallLogUpload.add), shown in the bill's call list
		exec("spSendMessageUp", dc("code", calls[0].hashCode(), "faildesc", "网络错误"));
		DataTable shown = run("spSendMessageCallList", dc("billno", "SN0101"));
		assertEquals(Arrays.asList("13800000001", "13800000002"), column(shown, "callphone"));
		// Only the first call carries the failure reason. The second reads back as an empty
		// string.
		assertEquals(Arrays.asList("网络错误", ""), column(shown, "faildesc"));
		// uploaded (CallLogUpload.del)
		exec("spSendMessageDel", dc("code", calls[0].hashCode()));
		// After the delete, only the second call is pending, and its code reads back as the
		// decimal string of the hash.
		assertEquals(Arrays.asList(String.valueOf(calls[1].hashCode())), column(run("spSendMessageList", null), "code"));
	}
}
