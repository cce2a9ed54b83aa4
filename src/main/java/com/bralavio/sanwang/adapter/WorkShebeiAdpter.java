/*
 * Lists devices tied to a work order, each held as a HashMap of string keys, in a ListView row
 * whose buttons depend on the numeric flag field. getView reuses or inflates a row, caches its
 * views in a ViewHodle tag, derives the hardware name and button visibility from flag, fills the
 * text fields, and wires listeners. Long presses copy the MAC or serial number to the clipboard;
 * the buttons either confirm and send a server request through AsyncTaskServer or push a follow-up
 * screen through the Activity with a DataCollection of parameters. The Context passed in must be
 * that Activity type, since the button handlers cast it.
 */
package com.bralavio.sanwang.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raldato.base.activity.Activity;
import com.raldato.base.event.OnClickedListener;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESAlert;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.activity.change.WorkYouXian_CA_ShouQuan;
import com.bralavio.sanwang.activity.change.WorkYouXian_GengHuan_Eoc;
import com.bralavio.sanwang.activity.change.WorkYouXian_GengHuan_JiaoHuanJi;
import com.bralavio.sanwang.activity.change.WorkYouXian_JiHuo_Eoc;
import com.bralavio.sanwang.utils.AsyncTaskServer;

import java.util.ArrayList;
import java.util.HashMap;

public class WorkShebeiAdpter extends BaseAdapter {
	
	private Context context = null;
	private ArrayList<HashMap<String, Object>> arrayList = null;
	/**
	 * Holder of the row most recently passed through getView; each call overwrites it, which is
	 * why the listeners work on a final local copy instead.
	 */
	private ViewHodle viewHodle = null;
	private LayoutInflater inflater = null;
	
	/**
	 * The list must not be null, since getCount and getView read it directly; the reference is
	 * kept, so rows the caller changes show up once the adapter is notified.
	 */
	public WorkShebeiAdpter(Context context, ArrayList<HashMap<String, Object>> arrayList){
		this.context = context;
		this.arrayList = arrayList;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as IDs, so a row's ID changes when rows above it are added or removed.
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		
		// A recycled row already carries its holder in its tag, so the view lookups below run only
		// for newly inflated rows.
		if (convertView != null){
			viewHodle = (ViewHodle) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.work_shebei_item, null);
			viewHodle = new ViewHodle();
			viewHodle.btnBill = (ESButton) convertView.findViewById(R.id.btnBill);
			
			viewHodle.btnActivate = (ESButton) convertView.findViewById(R.id.btnActivate);
			
			viewHodle.btnProp = (ESButton) convertView.findViewById(R.id.btnProp);
			
			viewHodle.corp = (ESTextView) convertView.findViewById(R.id.Corp);
			
			viewHodle.flag = (ESTextView) convertView.findViewById(R.id.Flag);
			
			viewHodle.hardwareName = (ESTextView) convertView.findViewById(R.id.HardwareName);
			
			viewHodle.mac = (ESTextView) convertView.findViewById(R.id.Mac);
			
			viewHodle.no = (ESTextView) convertView.findViewById(R.id.no);
			
			viewHodle.phyno = (ESTextView) convertView.findViewById(R.id.Phyno);
			
			viewHodle.prop = (ESTextView) convertView.findViewById(R.id.Prop);
			
			viewHodle.type = (ESTextView) convertView.findViewById(R.id.Type);
			
			viewHodle.userCardID = (ESTextView) convertView.findViewById(R.id.userCardID);
			
			viewHodle.zt = (ESTextView) convertView.findViewById(R.id.Zt);
			
			viewHodle.billNo = (ESTextView) convertView.findViewById(R.id.billNo);
			
			convertView.setTag(viewHodle);
		}
		
		HashMap<String, Object> item = arrayList.get(index);
		// Each row needs a flag whose text parses as an int; a missing key or a non-numeric value
		// throws here.
		final int flag = Integer.parseInt(item.get("flag").toString());
		if (item != null) {
			String hardwareName = "";
			// Recycled rows may still show buttons from an earlier flag, so the activate and prop
			// buttons are hidden first and each case below re-shows only what it needs.
			viewHodle.btnActivate.setVisibility(View.GONE);
			viewHodle.btnProp.setVisibility(View.GONE);
			// Flag 1 is a set-top box, 2 a gateway with the activate button, 3 a switch, and 4 a
			// smart card with the prop button; for any other value the hardware name stays empty.
			switch (flag) {
			
				case 1:
					
					viewHodle.btnBill.setVisibility(View.GONE);
					hardwareName = "机顶盒";
					break;
				case 2:
					
					viewHodle.btnActivate.setVisibility(View.VISIBLE);
					viewHodle.btnBill.setVisibility(View.GONE);
					hardwareName = "网关";
					break;
				case 3:
					
					viewHodle.btnBill.setVisibility(View.GONE);
					hardwareName = "交换机";
					break;
				case 4:
					
					viewHodle.btnProp.setVisibility(View.VISIBLE);
					hardwareName = "智能卡";
					break;
	
				default:
					break;
			}
			
			// 监听器中使用当前行的holder
			final ViewHodle holder = viewHodle;
			
			// Every displayed key, including BillNo with a capital B, must be present, because
			// toString is called on each value.
			viewHodle.corp.setText(item.get("corp").toString());
			viewHodle.flag.setText(item.get("flag").toString());
			viewHodle.hardwareName.setText(hardwareName);
			viewHodle.mac.setText(item.get("mac").toString());
			viewHodle.mac.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Copies the MAC text to the clipboard and reports it with a toast; returning
					// true consumes the long press.
					ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setPrimaryClip(ClipData.newPlainText("Label", holder.mac.getText().toString()));
					ToastHelper.toastShow(context, "复制MAC地址成功");
					return true;
				}
			});
			
			viewHodle.no.setText(item.get("no").toString());
			viewHodle.no.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setPrimaryClip(ClipData.newPlainText("Label", holder.no.getText().toString()));
					// The toast names the device from the hardware name view, e.g. 智能卡 for a flag
					// 4 row.
					ToastHelper.toastShow(context, "复制" + holder.hardwareName.getText().toString() + "编号成功");
					return true;
				}
			});
			
			viewHodle.phyno.setText(item.get("phyno").toString());
			
			viewHodle.prop.setText(item.get("prop").toString());
			
			viewHodle.type.setText(item.get("type").toString());
			
			viewHodle.userCardID.setText(item.get("userCardID").toString());
			
			viewHodle.zt.setText(item.get("zt").toString());
			
			viewHodle.billNo.setText(item.get("BillNo").toString());
			
			// Flag 4 shows the bill button for CA authorisation and flag 1 for set-top box
			// unbinding; the flag 1 case above hid it, so this step turns it back on with its
			// text.
			if (flag == 4) {
				
				viewHodle.btnBill.setText("CA授权");
				viewHodle.btnBill.setVisibility(View.VISIBLE);
			}
			
			if (flag == 1) {
				
				viewHodle.btnBill.setText("机顶盒解绑");
				viewHodle.btnBill.setVisibility(View.VISIBLE);
			}
			
			viewHodle.btnBill.setOnClickedListener(new OnClickedListener() {
				
				@Override
				public void onClicked() {
					// The row is read again at click time by the captured index, while flag is the
					// value captured at bind time.
					HashMap<String, Object> item = arrayList.get(index);
					
					switch (flag) {
					
						case 1:
							// These values are cast to String, so they must be strings or null; a
							// value of another type throws ClassCastException.
							String userNo = (String) item.get("userCardID");
							String serialNumber = (String) item.get("no");
							String billno = (String) item.get("BillNo");
							
							final DataCollection params = new DataCollection();
							params.add(new Data("userCardID", userNo));
							params.add(new Data("no", serialNumber));
							params.add(new Data("BillNo", billno));
							
							// Nothing is sent until the dialog's accept button is pressed; the
							// request then runs with the unbind action and shows either a success
							// toast or the server's message.
							final ESAlert alert = new ESAlert(context, "机顶盒解绑", "确定进行解绑？");
							alert.setOnAcceptButtonClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									new AsyncTaskServer(context, params, ActionType.es机顶盒解绑, true) {

										@Override
										public void onSuccess(DataTable data) throws Exception {
											
											ToastHelper.toastShow(context, "解绑成功");
										}

										@Override
										public void onFail(int taskId, String s) throws Exception {
											
											ToastHelper.toastShow(context, s);
										}
										
									}.execute();
								}
							});
							
							alert.show();
							break;
						case 2:
							userNo = (String) item.get("userCardID");
							String oldGatewayMacId = (String) item.get("mac");
							billno = (String) item.get("BillNo");
							
							// Pushes WorkYouXian_GengHuan_Eoc with the user number, the gateway's
							// current MAC as oldgatewaymac and the bill number.
							DataCollection param = new DataCollection();
							param.add(new Data("UserNo", userNo));
							param.add(new Data("oldgatewaymac", oldGatewayMacId));
							param.add(new Data("BillNo", billno));
							
							((Activity) context).pushViewController(WorkYouXian_GengHuan_Eoc.class.getName(), param, true);
							break;
						case 3:
							userNo = (String) item.get("userCardID");
							String oldSwitchNo = (String) item.get("no");
							
							// Passes the user number and the current switch number as OldsSwitchNo
							// to WorkYouXian_GengHuan_JiaoHuanJi; no bill number is sent here.
							DataCollection switchParams = new DataCollection();
							switchParams.add(new Data("UserNo", userNo));
							switchParams.add(new Data("OldsSwitchNo", oldSwitchNo));
							
							((Activity) context).pushViewController(WorkYouXian_GengHuan_JiaoHuanJi.class.getName(), switchParams, true);
							break;
						case 4:
							billno = (String) item.get("BillNo");
							String cardNo = (String) item.get("no");
							
							// The smart card's number travels under the key znkh together with the
							// bill number.
							DataCollection cardParams = new DataCollection();
							cardParams.add(new Data("BillNo", billno));
							cardParams.add(new Data("znkh", cardNo));
							
							((Activity) context).pushViewController(WorkYouXian_CA_ShouQuan.class.getName(), cardParams, true);
							break;
	
						default:
							break;
					}
					
				}
			});
			
			viewHodle.btnProp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The dialog offers the other definition: 标清 becomes 高清 and 高清 becomes 标清; any
					// other value leaves the title empty.
					String prop = holder.prop.getText().toString();
					String title = "";
					if ("标清".equals(prop)){
						title = "高清";
					} else if ("高清".equals(holder.prop.getText().toString())){
						title = "标清";
					}
					ESAlert alert = new ESAlert(context, "智能卡属性修改", "确定将智能卡修改为【" + title + "】？");
					alert.setOnAcceptButtonClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The request is built from the row's text views at accept time,
							// sending the bill number, card number and the prop text currently
							// shown.
							DataCollection dc = new DataCollection();
							dc.add(new Data("billno", holder.billNo.getText().toString()));
							dc.add(new Data("znkh", holder.no.getText().toString()));
							dc.add(new Data("prop", holder.prop.getText().toString()));
							// Runs with the smart card property action; success and failure each
							// end in a toast, the failure one showing the server's message.
							new AsyncTaskServer(context, dc, ActionType.es智能卡属性修改, true) {

								@Override
								public void onSuccess(DataTable data) throws Exception {
									ToastHelper.toastShow(context, "修改成功");
								}

								@Override
								public void onFail(int taskId, String s) throws Exception {
									ToastHelper.toastShow(context, s);
								}
								
							}.execute();
						}
					});
					alert.show();
				}
			});
			
			viewHodle.btnActivate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row is read at click time, and its user number, MAC and bill number go
					// to WorkYouXian_JiHuo_Eoc as UserNo, Mac and BillNo.
					HashMap<String, Object> item = arrayList.get(index);
					DataCollection param = new DataCollection();
					String userNo = (String) item.get("userCardID");
					String macId = (String) item.get("mac");
					String billno = (String) item.get("BillNo");
					
					param.add(new Data("UserNo", userNo));
					param.add(new Data("Mac", macId));
					param.add(new Data("BillNo", billno));
					
					((Activity) context).pushViewController(WorkYouXian_JiHuo_Eoc.class.getName(), param, true);
				}
			});
			
			
		}
		
		return convertView;
	}
	
	/**
	 * Stored in each row's convertView tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHodle {
		ESTextView billNo;
		ESTextView zt;
		ESTextView type;
		ESTextView userCardID;
		ESTextView prop;
		ESTextView phyno;
		ESTextView no;
		ESTextView mac;
		ESTextView hardwareName;
		ESTextView flag;
		ESTextView corp;
		ESButton btnProp;
		ESButton btnActivate;
		ESButton btnBill;
	}

}
