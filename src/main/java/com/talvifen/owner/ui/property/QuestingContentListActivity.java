/*
 * Shows one questionnaire as a list of questions, collects the user's answers and posts them back.
 * onCreate reads the questionnaire from the intent and starts LoadDataTask, which downloads XML
 * and parses it into SonQuestInvest questions through getQuestInvestDetailList. Those questions
 * are handed to ContentAdapter, and each question row nests a ContentListAdapter of its options.
 * Option taps go through IconLayoutListener and typing goes through TextChangedListener, and both
 * write into the shared map from subject id to chosen values. The submit button starts
 * SubmitDataTask, which turns that map into JSON, posts it and, on success, returns the
 * questionnaire id to the caller.
 */
package com.talvifen.owner.ui.property;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.dialog.BaseDialog;
import com.talvifen.model.QuestOptions;
import com.talvifen.model.QuestingInvest;
import com.talvifen.model.SonQuestInvest;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the click listener for the submit button only; onClick ignores every other view.
 */
public class QuestingContentListActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView listView;
	private TextView title;
	/**
	 * Holds the questions currently shown. LoadDataTask replaces it wholesale, and both adapters
	 * and IconLayoutListener read it by position.
	 */
	private ArrayList<SonQuestInvest> list;
	private Button submitButton;
	/**
	 * Stores answers keyed by subject id. A single-choice subject keeps one element id, a
	 * multiple-choice subject keeps every checked element id, and a text subject keeps a one-item
	 * list with the typed text. Its size decides whether leaving needs confirmation, and
	 * SubmitDataTask serializes it.
	 */
	private Map<String, List<String>> map = null;
	/**
	 * For single-choice subjects, holds the option row holder that is currently marked, so the
	 * previous icon can be unmarked. It stays null until the first single-choice tap creates it.
	 */
	private Map<String, ConListHolder> radioMap = null;
	/**
	 * Read from preferences with an empty default; it is sent both in the load query and in the
	 * submit form.
	 */
	String userid = null;
	private QuestingInvest invest = null;// 问卷调查主实体类需要的数据全局变量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quest_invest_content_list);
		// The caller must put the questionnaire under the "quest" extra. It supplies the id, phone
		// and user name for both requests.
		invest = (QuestingInvest) getIntent().getSerializableExtra("quest");
		userid = PublicFunction.getPrefString("userId", "");
		init();
		// init must run first, because the load task fills list and notifies contentAdapter, and
		// both are created there.
		refreshData();
	}

	private void init() {
		title = (TextView) this.findViewById(R.id.tvTitle);
		title.setText(getString(R.string.quest_invest_title));
		// list and map start empty, so the adapter's getCount and the back handlers work before
		// loading finishes.
		list = new ArrayList<SonQuestInvest>();
		map = new HashMap<String, List<String>>();
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.listView);
		contentAdapter = new ContentAdapter(this);
		listView.setAdapter(contentAdapter);
		submitButton = (Button) this.findViewById(R.id.quest_submit_button);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onLeftClicked(View v) {
		// Any entry counts as work in progress, including the empty placeholder a text question
		// adds when its row is drawn.
		if (map.size() > 0) {
			showDialogInfo();// 问卷填写提交前->弹出选择框
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (map.size() > 0) {
			showDialogInfo();// 问卷填写提交前->弹出选择框
		} else {
			super.onBackPressed();
		}
	}

	private void showDialogInfo() {
		final BaseDialog baseDialog = BaseDialog.getDialog(
				QuestingContentListActivity.this, "提示", "正在进行问卷调查，是否退出");
		baseDialog.setButton1("继续调查", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				baseDialog.dismiss();
			}
		});
		baseDialog.setButton2("确认退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				baseDialog.dismiss();
				QuestingContentListActivity.this.finish();
			}
		});
		// Only the two buttons close the dialog; a touch outside it does nothing.
		baseDialog.setCanceledOnTouchOutside(false);
		baseDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void refreshData() {
		LoadDataTask myTask = new LoadDataTask();
		myTask.execute();
	}

	/**
	 * Result codes are 0 when the stream is null or any caught exception occurs, 2 when parsing
	 * yields no questions, and 1 when questions were parsed into loaded.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Written on the background thread and read in onPostExecute only when the result is 1.
		 */
		private ArrayList<SonQuestInvest> loaded;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.service_type_request));
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int rs = 0;
			ParseTool tool = new ParseTool();
			String url = "http://portal.example/qpi/sync_SyncQuestionnaire_getQuestionnaireDetailTI.do?mpqid="
					+ invest.getId() + "&userId=" + userid;
			Log.i("download questing invest detail url" + url);
			try {
				InputStream is = tool.getUrlDataOfGet(url, false);
				if (is == null) {
					rs = 0;
				} else {
					ArrayList<SonQuestInvest> invests = getQuestInvestDetailList(is);
					if (invests.size() == 0) {
						rs = 2;
					} else {
						rs = 1;
						loaded = invests;
					}
				}
			} catch (ClientProtocolException e) {
				// Each catch leaves rs at 0, so any failure ends in the select-fail toast.
				Log.i("download service type url exception", e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.i("download service type url exception", e.getMessage());
				e.printStackTrace();
			} catch (URISyntaxException e) {
				Log.i("download service type url exception", e.getMessage());
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				Log.i("download service type url exception", e.getMessage());
				e.printStackTrace();
			} catch (SAXException e) {
				Log.i("download service type url exception", e.getMessage());
				e.printStackTrace();
			} catch (DocumentException e) {
				Log.i("download service type url exception", e.getMessage());
				e.printStackTrace();
			}
			return rs;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			if (result == 1) {
				// The old list is emptied before the field points to the new one. The adapter
				// reads the field on every call, so notifyDataSetChanged is enough to show the new
				// questions.
				if (list != null && list.size() > 0) {
					list.removeAll(list);
				}
				list = loaded;
				contentAdapter.notifyDataSetChanged();
			} else if (result == 2) {
				showCustomToast(getString(R.string.no_data));
			} else {
				showCustomToast(getString(R.string.select_fail));
			}
		}
	}

	/**
	 * Walks root, questionnaire, subjects, subject, elements and element in that order, and
	 * returns one SonQuestInvest per subject with its options in document order. The mpqid, title
	 * and description of each questionnaire are only logged. Subjects from several questionnaire
	 * elements end up in one flat list, and a null stream gives an empty list.
	 */
	public ArrayList<SonQuestInvest> getQuestInvestDetailList(
			InputStream inputStream) throws ParserConfigurationException,
			SAXException, IOException, DocumentException {
		ArrayList<SonQuestInvest> lists = new ArrayList<SonQuestInvest>();
		if (inputStream != null) {
			SAXReader reader = new SAXReader();
			// 禁止解析外部实体
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// 解析器不支持这些特性
			}
			 // The reader decodes the bytes as UTF-8, so the parser receives characters rather
			 // than raw bytes.
			 InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");  
			 Document document = reader.read(isr);
			// 根节点
			Element rootElt = document.getRootElement();
			Log.i("根节点：" + rootElt.getName());
			Iterator iter = rootElt.elementIterator("questionnaire");
			while (iter.hasNext()) {
				Element recordEle = (Element) iter.next();
				String mpqid = recordEle.elementTextTrim("mpqid");
				Log.i("mpqid:" + mpqid);
				String title = recordEle.elementTextTrim("title");
				Log.i("title:" + title);
				String description = recordEle.elementTextTrim("description");
				Log.i("description:" + description);
				Iterator iters = recordEle.elementIterator("subjects");
				while (iters.hasNext()) {
					Element itemEle = (Element) iters.next();
					Iterator sub = itemEle.elementIterator("subject");
					while (sub.hasNext()) {
						SonQuestInvest sonQuest = new SonQuestInvest();
						ArrayList<QuestOptions> sons = new ArrayList<QuestOptions>();
						Element subEle = (Element) sub.next();
						String subjectId = subEle.elementTextTrim("subjectId");// 项目id
						sonQuest.setSubjectId(subjectId);
						String titles = subEle.elementTextTrim("title");// 项目标题
						sonQuest.setStitle(titles);
						String type = subEle.elementTextTrim("type");// 类型(是多选还是单选还是文字)
						sonQuest.setType(type);
						Iterator elements = subEle.elementIterator("elements");
						while (elements.hasNext()) {
							Element element = (Element) elements.next();
							Iterator elementIter = element.elementIterator("element");
							while (elementIter.hasNext()) {
								QuestOptions qo = new QuestOptions();
								Element sonele = (Element) elementIter.next();
								String elementId = sonele.elementTextTrim("elementId");// 选项id
								qo.setElementId(elementId);
								String sontitle = sonele.elementTextTrim("title");// 选项内容
								qo.setOtitle(sontitle);
								sons.add(qo);
							}
						}
						// A subject without an elements block still gets an empty option list, so
						// ContentListAdapter never receives null options from this parser.
						sonQuest.setOptions(sons);
						lists.add(sonQuest);
					}
				}
			}
		}
		return lists;
	}

	/**
	 * Skips a leading UTF-8 byte-order mark, EF BB BF. A first byte other than EF is pushed back.
	 * When EF is followed by something other than BB, both bytes are pushed back in order, which
	 * the two-byte pushback buffer allows. EF BB followed by any byte other than BF throws. For
	 * example, a stream starting EF BB BF 3C yields a stream whose first read returns 3C.
	 */
	public static InputStream getInputStream(InputStream in) throws IOException {
		PushbackInputStream testin = new PushbackInputStream(in, 2);
		int ch = testin.read();
		if (ch != 0xEF) {
			testin.unread(ch);
		} else if ((ch = testin.read()) != 0xBB) {
			testin.unread(ch);
			testin.unread(0xef);
		} else if ((ch = testin.read()) != 0xBF) {
			throw new IOException("错误的UTF-8格式文件");
		}
		return testin;
	}

	private BaseAdapter contentAdapter;

	/**
	 * Reads the whole stream as UTF-8 lines and appends a newline after each one. Lines ending in
	 * CR LF therefore come back ending in LF alone, and non-empty input always ends with a
	 * newline. The stream is closed in finally, even when a read fails and the IOException is
	 * rethrown.
	 */
	public String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8")); // 转码
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			is.close();
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		// Submits whatever map holds at this moment; subjects that were never touched are simply
		// absent from the JSON.
		if (submitButton == v) {
			QuestingContentListActivity.SubmitDataTask sdt = new SubmitDataTask();
			sdt.execute();
		}
	}

	/**
	 * Returns 0 when building the JSON or the post fails, and otherwise whatever
	 * ParseTool.getResults reads from the response; only 1 counts as success.
	 */
	private class SubmitDataTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... value) {
			int rs = 0;
			String url = "http://portal.example/qpi/sync_SyncQuestionnaire_saveQuestionnaireAnswerTI.do";
			ParseTool tool = new ParseTool();
			JSONObject json = new JSONObject();
			// Each subject's list is joined with commas. For example, a multiple-choice subject
			// holding e1 and e3 becomes "e1,e3" under its subject id, and a text answer is passed
			// exactly as typed.
			for (Map.Entry<String, List<String>> me : map.entrySet()) {
				StringBuffer sb = new StringBuffer();
				for (String str : me.getValue()) {
					if (sb != null && sb.length() > 0) {
						sb.append("," + str);
					} else {
						sb.append(str);
					}
				}
				try {
					json.put(me.getKey(), sb.toString());
				} catch (JSONException e) {
					Log.i("quest invest content json exception",
							e.getMessage());
					// A JSON error abandons the whole submission with 0 before any request is
					// made.
					return rs;
				}
			}
			Map<String, String> values = new HashMap<String, String>();
			values.put("userId", userid);
			values.put("phone", invest.getPhone());
			values.put("userName", invest.getUsername());
			values.put("questId", invest.getId());
			// The answers travel as one JSON string field, alongside the user and questionnaire
			// identity fields.
			values.put("questContent", json.toString());
			// Formats the timestamp as year-month-day and 24-hour time to the second, in the
			// device's default time zone.
			values.put("questDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date()));
			Log.i("url:" + url + "?userId=" + values.get("userId") + "&phone="
					+ values.get("phone") + "&userName="
					+ values.get("userName") + "&questId="
					+ values.get("questId") + "&questContent="
					+ values.get("questContent") + "&questDate="
					+ values.get("questDate"));
			try {
				InputStream inputStream = tool.getUrlDataOfPost(url, values,-1);
				rs = tool.getResults(inputStream);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return rs;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.upload_quest_invest_content));
		}

		protected void onPostExecute(Integer result) {
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			if (result == 1) {// code=1
				showCustomToast(R.string.quest_content_success);
				Intent intent = new Intent();
				// On success, the caller receives the questionnaire id under "questid" with
				// RESULT_OK. On failure no result is set and the screen stays open.
				intent.putExtra("questid", invest.getId());
				setResult(RESULT_OK, intent);
				finish();
			} else {
				showCustomToast(R.string.submit_fail);
			}
		}
	}

	private class ContentAdapter extends BaseAdapter {
		private Context context;

		public ContentAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads the activity's list field on every call, so swapping the field in
			// onPostExecute is picked up.
			return list.size() == 0 ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This local shadows the activity's invest field; here it is the question at this
			// position.
			SonQuestInvest invest = list.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.questing_content_list_item, null);
				holder.questTitle = (TextView) convertView
						.findViewById(R.id.quest_title);
				holder.contentView = (ListView) convertView
						.findViewById(R.id.content_listview);
				holder.questEdit = (EditText) convertView
						.findViewById(R.id.edittext);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A fresh option adapter is set on every bind, because a recycled row may have shown
			// another question's options.
			holder.contentView.setAdapter(new ContentListAdapter(context,
					position));
			// The old watcher must come off before setText. Otherwise, filling a recycled row for
			// subject B would fire the watcher still bound to subject A and overwrite A's saved
			// text with B's.
			holder.questEdit.removeTextChangedListener(holder.textListener);
			List<String> saved = map.get(invest.getSubjectId());
			// Only text questions restore a saved answer. The box is cleared for other types and
			// for text questions with nothing saved.
			holder.questEdit.setText("2".equals(invest.getType())
					&& saved != null ? saved.get(0) : "");
			holder.textListener = new TextChangedListener(invest.getSubjectId());
			holder.questEdit.addTextChangedListener(holder.textListener);
			holder.questTitle.setText(invest.getStitle());
			holder.questEdit.setVisibility(View.GONE);
			if ("2".equals(invest.getType())) {// 文本编辑框
				holder.questEdit.setVisibility(View.VISIBLE);
				// A text question gets a placeholder empty string the first time its row is drawn.
				// It is therefore sent as an empty string if never typed in, and showing it alone
				// makes map non-empty.
				if (!map.containsKey(invest.getSubjectId())) {
					List<String> temp = new ArrayList<String>();
					temp.add("");
					map.put(invest.getSubjectId(), temp);
				}
			}
			return convertView;
		}

	}

	private class ContentListAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<QuestOptions> conList;
		private int index;

		public ContentListAdapter(Context context, int position) {
			this.context = context;
			// Options are taken from list at construction, and index remembers the question's
			// position for click handling.
			this.conList = list.get(position).getOptions();
			this.index = position;
		}

		@Override
		public int getCount() {
			return conList.size() == 0 ? 0 : conList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ConListHolder conHolder = null;
			if (convertView == null) {
				conHolder = new ConListHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.invest_content_item, null);
				conHolder.iconLayout = (LinearLayout) convertView
						.findViewById(R.id.icon_layout);
				conHolder.questIcon = (ImageView) convertView
						.findViewById(R.id.quest_icon);
				// Each newly inflated option row starts with the unchecked icon; the
				// multiple-choice toggle compares against this same drawable.
				conHolder.questIcon
						.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_gas_station_disabled);
				conHolder.questContent = (TextView) convertView
						.findViewById(R.id.quest_content);
				convertView.setTag(conHolder);
			} else {
				conHolder = (ConListHolder) convertView.getTag();
			}
			QuestOptions option = conList.get(position);
			String otitle = option.getOtitle();
			conHolder.questContent.setText(otitle);
			// The element id is stored in the row layout's tag, where IconLayoutListener reads it
			// as the chosen option.
			conHolder.iconLayout.setTag(option.getElementId());
			Log.i("position", "" + index);
			// A new listener on every bind ties the click to this holder and to the question's
			// position, not to the option's position.
			conHolder.iconLayout.setOnClickListener(new IconLayoutListener(
					conHolder, index));
			return convertView;
		}

	}

	/**
	 * 文本题的输入监听，按题目id记录填写的内容
	 */
	private class TextChangedListener implements TextWatcher {
		private String subjectId = null;

		public TextChangedListener(String subjectId) {
			this.subjectId = subjectId;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * Replaces the subject's entry with a one-item list, so map always holds the latest full
		 * text.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			Log.i("afterTextChanged" + subjectId + ":" + s.toString());
			List<String> temp = new ArrayList<String>();
			temp.add(s.toString());
			map.put(subjectId, temp);
		}
	}

	private class ViewHolder {
		public TextView questTitle;
		public ListView contentView;
		public EditText questEdit;
		public TextChangedListener textListener;
	}

	private class ConListHolder {
		public LinearLayout iconLayout;;
		public ImageView questIcon;
		public TextView questContent;
	}

	/**
	 * Handles taps on an option row. Type "0" keeps exactly one selected option per subject and
	 * swaps the icons between the old and new holders. Type "1" toggles the option in and out of
	 * the subject's list. Other types are ignored.
	 */
	class IconLayoutListener implements View.OnClickListener {
		private int index;
		private ConListHolder viewHolder;

		public IconLayoutListener(ConListHolder hl, int index) {
			this.viewHolder = hl;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (viewHolder != null) {
				SonQuestInvest invest = list.get(index);
				String id = invest.getSubjectId();
				String option = (String) viewHolder.iconLayout.getTag();
				if ("0".equals(invest.getType())) {// 单选
					// The first single-choice tap on any subject creates radioMap in the else
					// branch below.
					if (radioMap != null && radioMap.size() > 0) {
						ConListHolder coholder = (ConListHolder) radioMap
								.get(id);
						if (radioMap.containsKey(id)) {// 集合里有单选事件
							// Tapping the option that is already selected changes nothing. For
							// example, if subject s1 has e1 selected, tapping e2 marks e2, unmarks
							// e1's icon, and changes s1's list from [e1] to [e2].
							if (coholder != viewHolder) {
								viewHolder.questIcon
										.setBackgroundResource(R.drawable.radio_icon_click);
								coholder.questIcon
										.setBackgroundResource(R.drawable.radio_icon);
								radioMap.put(id, viewHolder);
								List<String> ops = map.get(id);
								ops.remove(0);
								ops.add(option);
								map.put(id, ops);
							}
						} else {
							viewHolder.questIcon
									.setBackgroundResource(R.drawable.radio_icon_click);
							radioMap.put(id, viewHolder);
							List<String> ops = new ArrayList<String>();
							ops.add(option);
							map.put(id, ops);
						}
					} else {
						radioMap = new HashMap<String, ConListHolder>();
						viewHolder.questIcon
								.setBackgroundResource(R.drawable.radio_icon_click);
						radioMap.put(id, viewHolder);
						List<String> ops = new ArrayList<String>();
						ops.add(option);
						map.put(id, ops);
					}
				} else if ("1".equals(invest.getType())) {// 多选
					Drawable draw = getResources()
							.getDrawable(
									com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_gas_station_disabled);
					// The selection state is read back from the icon itself: if it shows the
					// unchecked drawable the tap checks it, otherwise the tap unchecks it.
					if (draw.getConstantState().equals(
							viewHolder.questIcon.getBackground()
									.getConstantState())) {
						viewHolder.questIcon
								.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_route_desc_bg_below);
					} else {
						viewHolder.questIcon
								.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_gas_station_disabled);
					}
					// The answer list toggles in step with the icon. Tapping e2 on [e1] gives [e1,
					// e2], and tapping e2 again gives [e1]. An emptied list stays in map and is
					// submitted as an empty string.
					List<String> ops = map.get(id);
					if (ops != null) {
						if (ops.contains(option)) {
							ops.remove(option);
						} else {
							ops.add(option);
						}
					} else {
						ops = new ArrayList<String>();
						ops.add(option);
					}
					map.put(id, ops);
				}
			}
		}
	}

}
