/*
 * Groups unrelated static helpers into nested classes: parsing and formatting date strings plus
 * picker dialogs, Android view, toast and device queries, a reversible integer-packing codec with
 * an MD5 digest, a debug timer, a CPU core count, regex validators, a reader for four named
 * children of an XML root, and an ID-card number checker. None of the nested classes keeps
 * instance state. Static state is limited to the sDebug switch, DebugTestRuntime's tick count and
 * IDCard's region-code table, which a static block fills once. Most helpers swallow exceptions and
 * return a fallback such as "", 0, false or null instead of throwing. The date helpers that parse
 * input all expect "yyyy-MM-dd HH:mm:ss" after a 'T' separator is turned into a space.
 */
package com.renbetor.apps.xlibrary.misc;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class X {
	
	/**
	 * Read by trace and DebugTestRuntime.doit. While it is false, both return without logging or
	 * timing.
	 */
	static boolean sDebug = true;
	 
	/**
	 * Logs at debug level only while sDebug is true.
	 */
	public static void trace(String tag, String msg){
		if(sDebug){
			Log.d(tag, msg);
		}
	}
	
	public static class DateTimeHelper{
		/**
		 * Passed as id to datetimeDialog to choose the picker. Any other id gives a null dialog.
		 */
		public static final int DATE_DIALOG = 1;  //日期
		public static final int TIME_DIALOG = 2;  //时间
	 // 时间转换（月、日、时、分）
		public static String datetime2monthdayhourminute(String dt1){
			if(dt1==null || dt1.length()==0){
				return "";
			}
			String dateString=dt1.replace('T', ' ');
			SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			String sTimeTran="";
			try {
				if(dateString!=null && dateString.length()>0){
					Date date1=sdf.parse(dateString);
					sdf=new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());
					sTimeTran=sdf.format(date1);
				}
			} catch (Exception e) {
				
			}
			return sTimeTran;
		}
		// 时间段转换成 MM/dd-MM/dd 样式
		public static String datetime2monthday(String dt1,String dt2){
			if((dt1==null || dt1.length()==0) && (dt2==null || dt2.length()==0)){
				return "";
			}
			String dateString=dt1==null?null:dt1.replace('T', ' ');
			String dateString1=dt2==null?null:dt2.replace('T', ' ');
			SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			String sTimeTran="";
			try {
				if(dateString!=null && dateString.length()>0){
					Date date1=sdf.parse(dateString);
					sTimeTran=new SimpleDateFormat("MM/dd",Locale.getDefault()).format(date1);
				}
				if(dateString1!=null && dateString1.length()>0){
					Date date1=sdf.parse(dateString1);
					sTimeTran+="-"+new SimpleDateFormat("MM/dd",Locale.getDefault()).format(date1);
				}
			} catch (Exception e) {
				sTimeTran="";
			}
			return sTimeTran;
		}
		// 时间段转换成 yyyy年MM月dd日 HH:mm-HH:mm 样式
		public static String datetime2hourminute(String dt1,String dt2){
			if((dt1==null || dt1.length()==0) && (dt2==null || dt2.length()==0)){
				return "";
			}
			String dateString=dt1==null?null:dt1.replace('T', ' ');
			String dateString1=dt2==null?null:dt2.replace('T', ' ');
			SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			String sTimeTran="";
			try {
				if(dateString!=null && dateString.length()>0){
					Date date1=sdf.parse(dateString);
					sTimeTran=new SimpleDateFormat("yyyy年MM月dd日 HH:mm",Locale.getDefault()).format(date1);
				}
				if(dateString1!=null && dateString1.length()>0){
					Date date1=sdf.parse(dateString1);
					sTimeTran+="-"+new SimpleDateFormat("HH:mm",Locale.getDefault()).format(date1);
				}
			} catch (Exception e) {
				sTimeTran="";
			}
			return sTimeTran;
		}
		// 时间（天）
		public static int traitDay(String dt) {
			String dateString = dt.replace('T', ' ');
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			int sTimeTran = 0;
			try {
				Date date = sdf.parse(dateString);
				Date curDate = new Date();
				int interval = (int) ((date.getTime() - curDate.getTime())/(1000*60*60*24));
				sTimeTran = interval;
			} catch (Exception e) {
				
			}
			return sTimeTran;
		}
		// 相隔多少时间（时：分：秒）
		public static String getStrDuration(String dt1,String dt2){
			if((dt1==null || dt1.length()==0) || (dt2==null || dt2.length()==0)){
				return "";
			}
			String dateString = dt1.replace('T', ' ');
			String dateString1 = dt2.replace('T', ' ');
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			String sTimeTran = "";
			try {
				Date date1 = sdf.parse(dateString);
				Date date2 = sdf.parse(dateString1);
				long dd=(date2.getTime() - date1.getTime()) / 1000;
				int hour=(int)(dd/3600);
				dd=dd%3600;
				int minute=(int)dd/60;
				dd=dd%60;
				int second=(int)dd;
				sTimeTran=String.format("%02d:%02d:%02d", hour, minute, second);
			} catch (Exception e) {
				sTimeTran = "";
			}
			return sTimeTran;
		}
		// 时间（小时范围）
		public static int traitHour(String dt) {
			String dateString = dt.replace('T', ' ');
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			int sTimeTran = 0;
			try {
				Date date = sdf.parse(dateString);
				Date curDate = new Date();
				int interval = (int) ((date.getTime() - curDate.getTime())/(1000*60*60));
				sTimeTran = interval%24;
			} catch (Exception e) {
				
			}
			return sTimeTran;
		}
		// 比较时间大小
		public static boolean isDateTimeBefore(String sDateTime1,String sDateTime2){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			sDateTime2=sDateTime2.replace('T', ' ');
			sDateTime1=sDateTime1.replace('T', ' ');
			boolean b=false;
			try {
				Date dateTime1=sdf.parse(sDateTime1);
				Date dateTime2=sdf.parse(sDateTime2);
				b=dateTime1.before(dateTime2);
			} catch (Exception e) {
				
			}
			return b;
		}
		/**
		 * Today's date in the default time zone. datetimeDialog's time listener uses it when the
		 * target TextView is empty.
		 */
		public static String getDate(){
			String strDate="";
					
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			try {
				Date now=new Date();
				strDate=sdf.format(now);
			} catch (Exception e) {
				
			}
			return strDate;
		}
		public static String getDateTime(){
			String strDateTime="";
					
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			try {
				Date now=new Date();
				strDateTime=sdf.format(now);
			} catch (Exception e) {
				
			}
			return strDateTime;
		}
		
		public static String getDateTime1(){
			String strDateTime="";
					
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
			try {
				Date now=new Date();
				strDateTime=sdf.format(now);
			} catch (Exception e) {
				
			}
			return strDateTime;
		}
		public static String getDateTime3(){
			String strDateTime="";
					
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());
			try {
				Date now=new Date();
				strDateTime=sdf.format(now);
			} catch (Exception e) {
				
			}
			return strDateTime;
		}
		/**
		 * Digits only and always 14 characters, because every field is zero-padded.
		 */
		public static String getDateTime2(){
			String strDateTime="";
					
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
			try {
				Date now=new Date();
				strDateTime=sdf.format(now);
			} catch (Exception e) {
				
			}
			return strDateTime;
		}
		
		/**
		 * Builds the dialog but does not show it. Both pickers start at the current date or time,
		 * and the chosen value is written into show. A date pick followed by a time pick on the
		 * same TextView therefore composes "date time".
		 */
		public static Dialog datetimeDialog(int id,final TextView show,final Context ctx){
			Dialog dlg=null;
			final Calendar calendar=Calendar.getInstance();
			switch(id){
			case DATE_DIALOG:
				DatePickerDialog.OnDateSetListener dateListener=new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month,
							int dayOfMonth) {
						// DatePicker months run 0 to 11, hence month+1. The fields are not
						// zero-padded.
						show.setText(year+"-"+(month+1)+"-"+dayOfMonth);
					}
				};
				dlg=new DatePickerDialog(ctx, dateListener,
						calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				break;
			case TIME_DIALOG:
				TimePickerDialog.OnTimeSetListener timeListener=new TimePickerDialog.OnTimeSetListener() {
					
					@Override
					public void onTimeSet(TimePicker timerPicker, int hourOfDay, int minute) {
						
						String datetime=show.getText().toString();
						// Text longer than 10 characters is taken to carry a time after a space,
						// and that time is dropped so only the date part stays. Shorter text is
						// kept whole. Hour and minute are appended unpadded, with seconds fixed at
						// 00.
						if(datetime.length()>10){
							datetime=datetime.split(" ")[0];
						}
						if(datetime.length()>0){
							datetime+=" "+hourOfDay+":"+minute+":00";
						}
						else{
							// With no date in the field, today's date from getDate is used
							// instead.
							datetime=getDate()+" "+hourOfDay+":"+minute+":00";
						}
						show.setText(datetime);
					}
				};
				dlg=new TimePickerDialog(ctx, timeListener,
						calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE), true);
				break;
			
			}
			
			return dlg;
		}
	}
	
	public static class Helper{
		
		/**
		 * XORs each char with 'K', 'E', 'Y' in rotation, so index i uses key[i % 3]. XOR is its
		 * own inverse, so calling this on its own output returns the input. Empty input gives ""
		 * and null throws.
		 */
		public static String encryptDecrypt(String inpString) {  
	         // Define the key 
	         char[] key ={'K','E','Y'};  
	         StringBuilder outpString = new StringBuilder();  
	         for (int i=0; i<inpString.length(); i++) {  
	            outpString.append((char) (inpString.charAt(i)^key[i % key.length]));  
	        }  
	        return outpString.toString(); 
	    } 
		
		/**
		 * Scales dp by the display density and truncates toward zero. E.g. at density 1.5, 10.5 dp
		 * becomes 15.75 and returns 15.
		 */
		public static int DP2PX(float dp,Context ctx){
			int px=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					dp, ctx.getResources().getDisplayMetrics());
			return px;
		}
		/**
		 * Returns TelephonyManager.getDeviceId unchanged, which requires the READ_PHONE_STATE
		 * permission.
		 */
		public static String getIMEI(Context ctx) {
	        TelephonyManager manager = (TelephonyManager)ctx. getSystemService(Context.TELEPHONY_SERVICE);  
	    	String imeiCode=manager.getDeviceId();  
	        return imeiCode; 
	    }
		
		/**
		 * Runs in two phases. For 1500 ms the view fades to 30% alpha while spinning two full
		 * turns, then for 1000 ms it fades back while turning one turn backwards. Phase two starts
		 * its rotation at 360 instead of 720; both are whole turns, so the jump is not visible.
		 */
		public static void rotateView(View view) {
			AnimatorSet as = new AnimatorSet();
	        ObjectAnimator oa1 = ObjectAnimator.ofFloat(view, "alpha", 1f,0.30f);
	        oa1.setDuration(1500);
	        ObjectAnimator oa2 = ObjectAnimator.ofFloat(view, "rotation", 0, 720);
	        oa2.setDuration(1500);
	        ObjectAnimator oa22 = ObjectAnimator.ofFloat(view, "rotation", 360, 0);
	        oa22.setDuration(1000);
	        ObjectAnimator oa3 = ObjectAnimator.ofFloat(view, "alpha", 0.30f, 1f);
		    oa3.setDuration(1000);
		    
		    as.play(oa1).with(oa2);
		    // after(oa1) starts both second-phase animators when oa1 ends. oa2 has the same
		    // duration as oa1, so the two phases do not overlap.
		    as.play(oa3).with(oa22).after(oa1);
	        as.start();	
		}
	 
		public static void shakeEditText(Context ctx,EditText editText,int id){
			// id is an animation resource that is loaded on every call, so the shake effect
			// depends entirely on that resource.
			Animation shake = AnimationUtils.loadAnimation(ctx, id);
			editText.startAnimation(shake);
		} 
		public static ProgressDialog createProgressDialog(Context context,String tip) {  
		       ProgressDialog dialog = new ProgressDialog(context);  
		     
		       dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		       // tip goes between HTML tags without escaping, so any markup inside it is
		       // interpreted.
		       dialog.setMessage(Html.fromHtml("<font color='#ff00ff00'><big>"+tip+"</big></font>"));
		       dialog.setIndeterminate(true);  
		       dialog.setCancelable(true);  
		       return dialog;  
		}
		
		public static void showToast(Context ctx,String info,int resID,int duration){	 
			Toast toast = Toast.makeText(ctx,info, duration);
     
            // Only a positive resID adds an image. The toast's own view and an ImageView are
            // placed side by side in a horizontal LinearLayout, image first, and the toast is
            // centred on screen. With resID 0 the default toast is shown unchanged.
            if(resID>0){
	            ImageView imageview=new ImageView(ctx);
	            imageview.setImageResource(resID);
	            LinearLayout toastview=new LinearLayout(ctx);
	            toastview.setOrientation(LinearLayout.HORIZONTAL);
	            View view=toast.getView();	            
	            toastview.addView(imageview);
	            toastview.addView(view);
	            toastview.setGravity(Gravity.CENTER);
	            toast.setView(toastview);
	            toast.setGravity(Gravity.CENTER, 0, 0);
            }
	        toast.show();
		}
		
		/**
		 * Returns 0 when the package is not installed or the lookup fails, since the exception is
		 * swallowed.
		 */
		public static int getVersionCode(Context ctx,String packageName){
			int versionCode=0;
			try {
		          versionCode=ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		    }catch (Exception e) {      

		    }
			return versionCode;
		}
		
		/**
		 * Sizes are divided by 1,000,000, so the logged values are in millions of bytes, not
		 * mebibytes.
		 */
		public static void dumpMemory(){
			
			Log.i("ooxx","NativeHeapSizeTotal:"+(float)Debug.getNativeHeapSize()/1000000.0F);
			Log.i("ooxx","NativeAllocatedHeapSize:"+(float)Debug.getNativeHeapAllocatedSize()/1000000.0F);
			Log.i("ooxx","NativeAllocatedFree:"+(float)Debug.getNativeHeapFreeSize()/1000000.0F);
		}
		
	    /**
	     * Returns the literal text "null" when no network is active. Cellular links give the
	     * mobile subtype name and anything else gives the type name.
	     */
	    public static String getNetworkStatus(Context ctx){  
	        ConnectivityManager connectManager = (ConnectivityManager) ctx  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo netInfo = connectManager.getActiveNetworkInfo();  
	        if (netInfo == null) {  
	            return "null";  
	        }  
	        else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {  
	            return netInfo.getSubtypeName();  
	        }  
	        else {  
	        	return netInfo.getTypeName();  
	        }  
	    }  
	    /**
	     * Returns the address WifiManager reports for the current Wi-Fi connection.
	     */
	    public static String getMacAddress(Context ctx){
	    	WifiManager wm = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
	    	WifiInfo wi=wm.getConnectionInfo();
	    	 return wi.getMacAddress();
	    }
		
	}
	
	public static class EncryptHelper{
		
		/**
		 * Added to every output int in Encode and subtracted in Decode. Int sums wrap on overflow,
		 * so the subtraction restores the value exactly.
		 */
		private static final int  ENCODEKEY= 1010580540; //0x3C3C3C3C
		/**
		 * These tables are indexed by a word's position, 0 to 2, within a group of three.
		 * BehindMasks keeps the bits that stay in place, and ComplexMasks picks the bits moved
		 * into the group's carry word. FRONTMASK picks the bits Encode shifts down by two, and
		 * FRONTMASKD is where Decode finds them before shifting them back up.
		 */
		private static final int[] FRONTMASK={0,0xC0C0C0C0,0xF0F0F0F0};
		private static final int[] FRONTMASKD={0,0x30303030,0x3C3C3C3C};
		private static final int[] BehindMasks={0x3F3F3F3F,0x0F0F0F0F,0x03030303};
		private static final int[] ComplexMasks={0XC0C0C0C0,0X30303030,0X0C0C0C0C};
		/**
		 * Converts the string to GB2312 bytes, zero-pads them to a multiple of 4 and passes them
		 * to Encode or Decode. The result is read back as GB2312. Any failure leaves "", including
		 * Decode returning null, which makes the String constructor throw.
		 */
		public static String Code(String inp,boolean bEncode){
			ByteArrayOutputStream bos = new ByteArrayOutputStream();   
			DataOutputStream sos = new DataOutputStream(bos);   
			String retString="";
			try { 
				byte[] data=inp.getBytes("GB2312"); 
				sos.write(data);  
				sos.flush(); 
				byte[] outData;
				int len=bos.toByteArray().length;
				int mod=len%4;
				// 补齐到4字节的整数倍
				if(mod>0){
					// E.g. 5 bytes give mod 1, so 3 zero bytes are added to make 8.
					int padBytes=4-mod;
					for(int i=0;i<padBytes;i++){
						sos.writeByte(0);
					}
					sos.flush();
					data=bos.toByteArray();
				}
				if(bEncode)
					outData=Encode(data);
				else
					outData=Decode(data);
				retString = new String(outData,"GB2312"); 	
			} catch (Exception e) {	}
			finally{
				try {
					bos.close();
					sos.close();

				} catch (Exception e2) { }
			}
			// Decoding brings back the zero padding. trim drops it because String.trim treats '\0'
			// as whitespace; it also strips any leading or trailing spaces of the real text.
			if(!bEncode)
				retString=retString.trim();
			return retString;
		}
		
		/**
		 * Reads big-endian ints in groups of three. Each word writes its BehindMasks bits plus the
		 * key, and the second and third also add their FRONTMASK bits shifted down two. The
		 * ComplexMasks bits of all three are ORed into carry, which is written after the group as
		 * a fourth int. A final partial group still gets its carry int, so 5 ints give 4 + 3 = 7.
		 * Bytes beyond a multiple of 4 are never read, and null is returned if anything throws.
		 */
		public static byte[] Encode(byte[] bs){		
			byte[] result=null;
			int len=bs.length>>>2;
		
			int carry=0;
			short index=0;
			int ch=0;
			int u=0,v=0,w=0;
			ByteArrayInputStream bis = new ByteArrayInputStream(bs);
			DataInputStream sis = new DataInputStream(bis);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();   
			DataOutputStream sos = new DataOutputStream(bos);   

			try {
				// 每三个整数的高位收集起来，额外输出一个整数
				while(len>0){				
					ch=sis.readInt();
					u=ch & FRONTMASK[index];
					v=ch & BehindMasks[index];
					w=ch & ComplexMasks[index];
					if(0==index){
						ch=v+ENCODEKEY;		
						carry=w;
						index=1;
						sos.writeInt(ch);
					}
					else if(1==index){
						ch=(u>>>2 | v)+ENCODEKEY;	
						sos.writeInt(ch);
						carry|=w;
						index=2;
					}
					else if(2==index){
						ch=(u>>>2 | v)+ENCODEKEY;	
						sos.writeInt(ch);
						// carry is shifted right two once it is complete, so Decode shifts it left
						// two before masking.
						ch=((carry | w)>>>2)+ENCODEKEY;		
						sos.writeInt(ch);
						index=0;
					}	
					len--;
				}
				// An index above 0 means one or two words of a short final group were written
				// without their carry word, so it is added here.
				if(index>0){
					ch=((carry | w)>>>2)+ENCODEKEY;			
					sos.writeInt(ch);
				}
				bis.close();
				sis.close();
				bos.close();
				sos.close(); 
				result=bos.toByteArray();
			} catch (Exception e) {
				
			}	

			return result;
		}

		/**
		 * Inverse of Encode. A group's carry int comes after its data ints, so it is read first
		 * when a group starts. It is 8 bytes ahead for a full group, 4 ahead when two data ints
		 * remain, and directly next when one does. Fewer than two ints cannot hold data plus a
		 * carry, so null is returned. Any read failure also returns null and discards partial
		 * output.
		 */
		public static byte[] Decode(byte[] bs){			
			byte[] result=null;
			int len=bs.length>>>2;
			if(len<2)
				return result;
			int carry=0;
			short index=0;
			int ch=0;
			int u=0,v=0,w=0;
			ByteArrayInputStream bis = new ByteArrayInputStream(bs);
			DataInputStream sis = new DataInputStream(bis);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();   
			DataOutputStream sos = new DataOutputStream(bos); 
			while(len>0){
				try {
					ch=sis.readInt();	
					ch=ch-ENCODEKEY;
					if(0==index){					
						// 先读出本组末尾存放高位的整数
						int offset=0;
						if(len>3){
							offset=8;
						}
						else if(len>2){
							offset=4;
						}
						len--;
						// When offset is 0, the only data int is followed directly by its carry,
						// which the else branch consumes. Otherwise mark and reset only peek at
						// the carry, and the extra len-- above accounts for it.
						if(offset>0){
							sis.mark(offset+4);
							sis.skipBytes(offset);
							// Additive operators bind tighter than shift, so this is (readInt() -
							// ENCODEKEY) << 2. That undoes Encode's key and its >>>2 on the carry.
							carry=sis.readInt()-ENCODEKEY<<2;
							sis.reset();
						}
						else
							carry=sis.readInt()-ENCODEKEY<<2;
						// & binds tighter than |, so only the ComplexMasks[0] bits of carry are
						// merged into the word.
						ch=ch | ComplexMasks[index] & carry;
						sos.writeInt(ch);	
						index=1;
					}
					else if(1==index){	
						// Bits Encode shifted down by two are found under FRONTMASKD and moved
						// back up. They are combined with the BehindMasks bits and the carry's
						// ComplexMasks bits for this position.
						u=(ch & FRONTMASKD[index])<<2;
						v=ch & BehindMasks[index];
						w=ComplexMasks[index] & carry;
						ch=u | v | w;
						sos.writeInt(ch);
						index=2;
					}			
					else if(2==index){
						u=(ch & FRONTMASKD[index])<<2;
						v=ch & BehindMasks[index];
						w=ComplexMasks[index] & carry;
						ch=u | v | w;
						sos.writeInt(ch);
						index=0;
						// Skips the group's carry int, which was already read when the group
						// began.
						sis.readInt();
					}
					len--;
				} catch (Exception e) {
					return result;
				}				
			}
			result=bos.toByteArray();
		
		    return result;
		}
		
		/**
		 * Digests the string's bytes in the platform default charset, so the same text can hash
		 * differently where that default differs. The hex text comes from
		 * MMConvert.bytes2HexString, and "" is returned on failure.
		 */
		public static String md5(String sSource){
			String sRet="";
			try {    
		        MessageDigest md5 = MessageDigest.getInstance("MD5");       
		        md5.update(sSource.getBytes());   
		        byte[] secreBytes = md5.digest(); // 摘要    
		       
		        sRet=MMConvert.bytes2HexString(secreBytes);
		    } catch (Exception e) {
		       
		    }
		    return sRet;			
		}
	}
	
	public static class DebugTestRuntime{
		static long sTicks=0;
		
		/**
		 * The first call only records a start time. Each later call logs the whole seconds since
		 * the previous call and restarts the clock, so calls 2.7 s apart log "2 s passed". Nothing
		 * happens while sDebug is false.
		 */
		public static void doit(String message){
			if(!sDebug)return;
			if(sTicks==0){
				sTicks=(new Date()).getTime();
			}
			else{
				long ss=(new Date().getTime() - sTicks)/1000;
				trace("ooxx",message+String.format("%d s passed", ss));
				sTicks=(new Date()).getTime();
			}
		}
	}
	
	public static class AndroidOS{

		/**
		 * Counts entries in the kernel's CPU device directory named cpu plus exactly one digit, so
		 * at most ten can match. If the directory cannot be listed, listFiles returns null, the
		 * length access throws and 0 is returned.
		 */
		public static int getCoreCount(){
			int count=0;
			try{
				File dir = new File("/sys/devices/system/cpu/");  
				  
				//Filter to only list the devices we care about  
				class CpuFilter implements FileFilter   
				{  
					@Override public boolean accept(File pathname)   
					{  
					//Check if filename is "cpu", followed by a single digit number  
						if(Pattern.matches("cpu[0-9]", pathname.getName())) 
						{  
							return true;  
						}  
						return false;  
					}  
				}  
			  
				//Return the number of cores (virtual CPU devices) 
			   File[] files = dir.listFiles(new CpuFilter());
			   
		       count=files.length;
			}catch (Exception e) {	
			}
			return count;
		}
	}
	
	public static class XRegx{
		/**
		 * matches() tests the whole string: a word part, "@", one or more word labels each ending
		 * in a dot, then 2 or 3 lowercase letters. Uppercase endings fail, and a null argument
		 * throws at length().
		 */
		public static boolean regEmail(String email){
			boolean b=false;
			if(email.length()==0){
				return b;
			}
			Pattern p =Pattern.compile("\\w+@(\\w+\\.)+[a-z]{2,3}");
			Matcher m=p.matcher(email);
			b=m.matches();
			return b;
		}
		/**
		 * Accepts only 11 digits: 13 followed by 5-9 and 8 more digits, or 15 or 18 followed by 9
		 * digits. Spaces or a country prefix make it fail.
		 */
		public static boolean regPhone(String phone){
			boolean b=false;
			if(phone.length()==0){
				return b;
			}
			
			Pattern p=Pattern.compile("^(13[5-9]\\d{8})$|^(15\\d{9})$|^(18\\d{9})$");
			Matcher m=p.matcher(phone);
			b=m.matches();
			return b;
		}

		/**
		 * Requires a letter, then 4 to 19 letters, digits, dots or underscores, so lengths 5 to 20
		 * pass. E.g. "ab_c1" passes and "1abcd" fails.
		 */
		public static boolean validAccount(String account){
			boolean b=false;
			if(account.length()==0){
				return b;
			}
			
			Pattern p=Pattern.compile("^[a-zA-Z]{1}([a-zA-Z0-9]|[._]){4,19}$");
			Matcher m=p.matcher(account);
			b=m.matches();
			return b;
		}
		
		
		/**
		 * find with a $-anchored group tests only the ending. The check is case-sensitive, so
		 * ".PDF" fails, and so does a name followed by a query string.
		 */
		public static boolean isFileUrl(String  url){
			String regEx= "(\\.apk|\\.zip|\\.txt|\\.doc|\\.pdf|\\.rar|\\.xls|\\.ppt)$"; 
			Pattern pat=Pattern.compile(regEx); 
			Matcher mat=pat.matcher(url); 

			return mat.find();
		}
		
		/**
		 * True only for an ASCII letter; letters of other alphabets, and digits, fail.
		 */
		public static boolean isWord(char chr){
			Pattern p=Pattern.compile("^[A-Za-z]+$");
			Matcher m=p.matcher(String.valueOf(chr));
			return m.matches();
		}
	}

	public static class XmlHelper{
		
		/**
		 * Reads the root's direct child elements named version, name, url or msg, storing the
		 * value of each one's first child. Other elements are ignored, a repeated name keeps the
		 * last value, and parse errors propagate to the caller.
		 */
		public static HashMap<String, String> parseUpdateXML(InputStream inputStream) throws Exception {
			HashMap<String, String> xml = new HashMap<String, String>();
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE，防止外部实体注入
			try {
				// Not every parser supports this feature. A rejection is ignored, and entity
				// expansion is still turned off below either way.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputStream);
			// 获得根节点Node
			Element root = doc.getDocumentElement();
			// 获得根节点的所有子节点
			NodeList childNodes = root.getChildNodes();
			// 遍历子节点
			for (int j = 0; j < childNodes.getLength(); j++) {
				// 获得每个子节点node对应的元素elment
				Node node = childNodes.item(j);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element childElement = (Element) node;
					if ("version".equals(childElement.getNodeName())) {
						// An element with no child makes getFirstChild return null and throws
						// here. Only the first child node's text is kept.
						xml.put("version", childElement.getFirstChild().getNodeValue());
					} else if ("name".equals(childElement.getNodeName())) {
						xml.put("name", childElement.getFirstChild().getNodeValue());
					} else if ("url".equals(childElement.getNodeName())) {
						xml.put("url", childElement.getFirstChild().getNodeValue());
					} else if ("msg".equals(childElement.getNodeName())) {
						xml.put("msg", childElement.getFirstChild().getNodeValue());
					}						
				}
			}
			return xml;
		}
	}

	public static class IDCard{
		/**
		 * Keys are the two-digit prefixes checkCardId accepts. An unlisted prefix gets null from
		 * get, and the number is rejected.
		 */
		static XSparseArray<String> mCityCode=new XSparseArray<String>();
		static{
			mCityCode.append(11, "北京");
			mCityCode.append(12, "天津");
			mCityCode.append(13, "河北");
			mCityCode.append(14, "山西");
			mCityCode.append(15, "内蒙古");
			mCityCode.append(21, "辽宁");
			mCityCode.append(22, "吉林");
			mCityCode.append(23, "黑龙江");
			mCityCode.append(31, "上海");
			mCityCode.append(32, "江苏");
			mCityCode.append(33, "浙江");
			mCityCode.append(34, "安徽");
			mCityCode.append(35, "福建");
			mCityCode.append(36, "江西");
			mCityCode.append(37, "山东");
			mCityCode.append(41, "河南");
			mCityCode.append(42, "湖北");
			mCityCode.append(43, "湖南");
			mCityCode.append(44, "广东");
			mCityCode.append(45, "广西");
			mCityCode.append(46, "海南");				
			mCityCode.append(50, "重庆");				
			mCityCode.append(51, "四川");				
			mCityCode.append(52, "贵州");				
			mCityCode.append(53, "云南");				
			mCityCode.append(54, "西藏");				
			mCityCode.append(61, "陕西");
			mCityCode.append(62, "甘肃");
			mCityCode.append(63, "青海");
			mCityCode.append(64, "宁夏");
			mCityCode.append(65, "新疆");
			mCityCode.append(71, "台湾");
			mCityCode.append(81, "香港");
			mCityCode.append(82, "澳门");
			mCityCode.append(91, "国外");
		}
		/**
		 * The length must be 15 or 18 and the first two characters a listed region code. A null
		 * argument throws at length().
		 */
		public static boolean checkCardId(String strIn){
			boolean bRet=false;
			if (strIn.length() == 0) {
				return false;
			}
			if (strIn.length() != 15 && strIn.length() != 18) {
				return false;
			}
			if (!strIn.substring(0,  2).matches("\\d{2}") || mCityCode.get(Integer.parseInt(strIn.substring(0,  2))) == null) {
				return false;
			}
			// 18位身份证		
			if (strIn.length() != 15) {
				// Weights for positions 0 to 17. The number passes when the weighted sum,
				// including the check character with X or x worth 10, leaves remainder 1 mod 11.
				// E.g. if the first 17 digits weigh 100 and the last is 2, then 100 + 2*1 = 102
				// and 102 % 11 = 3, so it fails.
				int[] wi = new int[] { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1 };
				int lSum = 0;
				int nNum = 0;
				for (int i = 0; i < 17; i++) {
					if(strIn.charAt(i)<'0' || strIn.charAt(i)>'9')
						return false;
					// Subtracting the code of '0' gives the digit's value; the check above
					// guarantees a digit.
					nNum = strIn.charAt(i) - 0x30;
					lSum += (nNum * wi[i]);
				}
				if (strIn.charAt(17) == 'X' || strIn.charAt(17) == 'x') {
					lSum += (10 * wi[17]);
				}
				else {
					if( strIn.charAt(17) < '0' || strIn.charAt(17) > '9')
						return false;
					lSum += ((strIn.charAt(17) - 0x30) * wi[17]);
				}
				if ((lSum % 11) == 1) {
					bRet = true;
				}
			}
			else {  //15位身份证
				String pat="^\\d{15}$";
				if (!strIn.matches(pat))
					return false;
				// Fifteen-digit numbers carry a two-digit year at positions 6-7, read as 19xx,
				// followed by month and day. E.g. year digits 85 give 1985.
				int nYear= Integer.parseInt("19"+strIn.substring(6,  8)); 
				int nMonth = Integer.parseInt(strIn.substring(8,  10));
				int nDay = Integer.parseInt(strIn.substring(10, 12));	

				switch(nMonth){ 
				case 2:
					// Leap-year rule: && binds tighter than ||, so the year must be divisible by 4
					// but not by 100, or else divisible by 400.
					if(0==nYear%4 && 0!=nYear%100 || 0==nYear%400){
						if(nDay>29)
							return false;
					}
					else{
						if(nDay>28)
							return false;
					}
					break;
				case 4:
				case 6:
				case 9:
				case 11:
					if(nDay>30)
						return false;
					break;
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:
					if(nDay>31)
						return false;
					break;
				// Months outside 1 to 12 fail.
				default:
					return false;
				}
				// Date.getYear counts from 1900. Only a derived age of 1 to 100 passes, so a birth
				// year equal to the current year gives age 0 and fails.
				int nNowYear =new Date().getYear() + 1900;
				int nAge = nNowYear - nYear;
				if (nAge >= 1 && nAge <= 100) {
					bRet = true;
				} else {
					bRet = false;
				}
			}
			return bRet;
		}
	}
}
