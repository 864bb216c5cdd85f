/*
 * Binds chat messages to ListView rows, with the local user's messages on the right and everyone
 * else's on the left. Each row shows text with inline [name] drawables, an image thumbnail or a
 * voice clip that can be tapped. getView inflates or recycles a row and puts its views in the
 * shared holder field, which InitView then fills, so the two must run in that order on the same
 * thread. Thumbnails load through AsyncImageLoader, whose callback finds its view by a path tag. A
 * voice tap creates a player and starts a download thread that reports back through
 * handler_download_sound, and one isPressed flag toggles playback for all rows.
 */
package com.welteren.jeunesse.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.jeunesse.PictrueBrowseActivity;
import com.welteren.jeunesse.R;
import com.welteren.jeunesse.entity.ChatContentInfo;
import com.welteren.jeunesse.task.AsyncImageLoader;
import com.welteren.jeunesse.utils.CallSystemTools;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.DP2PXUtils;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.StreamUtils;
import com.welteren.jeunesse.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;

public class ChatAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so a delete from the long-click menu also removes the entry
	 * from the caller's list.
	 */
	ArrayList<ChatContentInfo> list;
	/**
	 * Scan cursors for the [name] loop in InitView. Every text row shares them, and each is reset
	 * to 0 once a row's message has been scanned.
	 */
	int starts = 0;
	int end = 0;
	int len = 0;
	Activity activity;
	/**
	 * Row being bound: getView sets it and InitView reads it.
	 */
	ViewHolder holder;
	LayoutInflater inflater;
	SharedPreferences sp;
	private AsyncImageLoader loader;
	/**
	 * Player of the latest voice tap, replaced by a new one on each play.
	 */
	MediaPlayer mPlayer;
	/**
	 * One playback toggle for every voice row, so tapping any of them while a clip plays stops it
	 * instead of starting another.
	 */
	boolean isPressed ;
	private Handler handler_download_sound;
	ListView listview;
    String type;

	public ChatAdapter(Activity activity, ArrayList<ChatContentInfo> list,ListView listview) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.sp = PreferenceManager
				.getDefaultSharedPreferences(activity);
		isPressed = false;
		set(list);
		this.listview = listview;
		
		// Created on the constructing thread, so playback and the toast run there. The download
		// thread sends 1 with its player and file to play, 0 with its player for any failure and 2
		// with its player for an empty url.
		handler_download_sound = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Pair<MediaPlayer, File> sound = (Pair<MediaPlayer, File>) msg.obj;
					 CallSystemTools.startPlayRecorder(sound.first, sound.second.getAbsolutePath());
				} else {
					// Nothing plays: the current player stops as a second tap would, so the next tap
					// starts again.
					if (msg.obj == mPlayer) {
						CallSystemTools.stopPlayRecorder(mPlayer);
						isPressed = false;
					}
					if (msg.what == 0) {
						ToastUtil.showToast(activity, "请检查网络连接");
					}
				}
			}

		};
		
		// Thumbnails that arrive after getView has returned are matched to a view by their path
		// tag. If no view in the list carries that path any more, the bitmap is dropped.
		loader = new AsyncImageLoader(new AsyncImageLoader.Callback() {
			@Override
			public void imageLoaded(String imagePath, Bitmap bitmap) {
				ImageView iv = (ImageView) listview.findViewWithTag(imagePath);
				if (iv != null && bitmap != null)
					iv.setImageBitmap(bitmap);
			}
		}, activity);
		
	}
	
	
	public void setImageType(String type){
		this.type=type;	
	}

	public void update(ArrayList<ChatContentInfo> list) {
		set(list);
		notifyDataSetChanged();
	}

	public void set(ArrayList<ChatContentInfo> list) {
		// A null list becomes an empty one, so getCount and getItem never dereference null.
		if (list == null) {
			this.list = new ArrayList<ChatContentInfo>();
		} else {
			this.list = list;
		}
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when a row is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The new holder is filled only for a freshly inflated row; a recycled row swaps it for
		// the holder stored in its tag.
		holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_item, null);
			holder.rl_left = (RelativeLayout) convertView
					.findViewById(R.id.rl_left);
			holder.rl_right = (RelativeLayout) convertView
					.findViewById(R.id.rl_right);

			holder.ll_sound_left = (RelativeLayout) convertView
					.findViewById(R.id.ll_sound_left);
			holder.ll_sound_right = (RelativeLayout) convertView
					.findViewById(R.id.ll_sound_right);
			holder.iv_phote_left = (ImageView) convertView
					.findViewById(R.id.iv_phote_left);

			holder.iv_image_left = (ImageView) convertView
					.findViewById(R.id.iv_image_left);

			holder.iv_phote_right = (ImageView) convertView
					.findViewById(R.id.iv_phote_right);
			holder.iv_image_right = (ImageView) convertView
					.findViewById(R.id.iv_image_right);

			holder.tv_message_left = (TextView) convertView
					.findViewById(R.id.tv_message_left);
			holder.tv_sound_length_left = (TextView) convertView
					.findViewById(R.id.tv_sound_length_left);
			holder.tv_message_right = (TextView) convertView
					.findViewById(R.id.tv_message_right);
			holder.tv_sound_length_right = (TextView) convertView
					.findViewById(R.id.tv_sound_length_right);
			holder.tv_left_sendname = (TextView)convertView.findViewById(R.id.tv_left_sendname);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChatContentInfo messageInfo = list.get(position);

		// InitView works on the holder field set above, so it must come after the holder lookup.
		InitView(messageInfo, position);
		return convertView;
	}

	public void InitView(final ChatContentInfo messageInfo,
			int position) {

		// Rows are recycled, so every view is made visible again first and each branch below hides
		// what its message type does not use. Without this, a row could keep parts hidden for a
		// previous message.
		holder.rl_left.setVisibility(View.VISIBLE);
		holder.rl_right.setVisibility(View.VISIBLE);
		holder.ll_sound_left.setVisibility(View.VISIBLE);
		holder.ll_sound_right.setVisibility(View.VISIBLE);
		holder.iv_image_left.setVisibility(View.VISIBLE);
		holder.iv_image_right.setVisibility(View.VISIBLE);
		holder.tv_message_left.setVisibility(View.VISIBLE);
		holder.tv_sound_length_left.setVisibility(View.VISIBLE);
		holder.tv_message_right.setVisibility(View.VISIBLE);
		holder.tv_sound_length_right.setVisibility(View.VISIBLE);
		// The sender name appears only on others' messages.
		holder.tv_left_sendname.setVisibility(View.GONE);

		if (messageInfo.isHost()) {
			holder.rl_left.setVisibility(View.GONE);

			switch (messageInfo.getCategory()) {
			case ChatContentInfo.MESSAGEINFO_TEXT:
				holder.ll_sound_right.setVisibility(View.GONE);
				holder.iv_image_right.setVisibility(View.GONE);
				
				// Text size comes from the "font" preference, 16 when it is unset.
				int fontSize = sp.getInt("font", 16);
				holder.tv_message_right.setTextSize(fontSize);
				String msg = messageInfo.getMessage();
				SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
				
				// replace each [name] token with the drawable of that name
				while (msg.length() > len) {
					// Trace for "a[b]c": the first pass finds [ at 1 and ] at 3, spans indices 1
					// to 4 with drawable b and sets len to 3. The next pass finds no further [, so
					// end and len step to 5 and the loop ends. The span covers the whole token,
					// brackets included.
					if (msg.indexOf("[", starts) != -1 && msg.indexOf("]", msg.indexOf("[", starts)) != -1) {
						starts = msg.indexOf("[", starts);
						end = msg.indexOf("]", starts);
						String phrase = msg.substring(starts+1,end);
						int resId = activity.getResources().getIdentifier(phrase, "drawable", activity.getPackageName());
						Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), resId);
						ImageSpan is = new ImageSpan(activity,bm);
						ssb.setSpan(is, starts, end + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						starts = end;
						len = end;
						end++;
					} else {
						starts++;
						end++;
						len = end;
					}
				}
				
				// Reset so the next text row scans from index 0.
				starts = 0;
				len = 0;
				end = 0;
				holder.tv_message_right.setText(ssb);
				// Long press offers delete and copy, tied to this row's position.
				holder.tv_message_right.setOnLongClickListener(new mOnLongClickListener(position, messageInfo));

				break;
			case ChatContentInfo.MESSAGEINFO_IMAGE:
				holder.ll_sound_right.setVisibility(View.GONE);
				holder.tv_message_right.setVisibility(View.GONE);
				 
				String content = messageInfo.getMessage();
				if (content!=null) {
					
					// Backslashes become forward slashes before the path serves as tag and load
					// key, so the loader callback's tag lookup matches it.
					content = content.replaceAll("\\\\", "/");
					holder.iv_image_right.setTag(content);
					// A null return means the image is not ready yet; the img10 placeholder shows
					// until the callback sets the real bitmap.
					Bitmap bm = loader.loadImage(content, 200,R.drawable.img10);
					if (bm == null) {
						holder.iv_image_right.setImageResource(R.drawable.img10);
					} else {
						holder.iv_image_right.setImageBitmap(bm);
					}
				}
				
				View.OnClickListener onClickListenerImage = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Collects the stored message of every image entry, in list order, for the
						// browser.
						ArrayList<String> listPics = new ArrayList<String>();
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getCategory() == ChatContentInfo.MESSAGEINFO_IMAGE) {
								listPics.add(list.get(i).getMessage());
							}
						}
						// The loop does not stop at a match, so with duplicate paths the last one
						// wins: images A, B, A with A tapped give index 2. With no match the index
						// stays 0.
						int currentIndex = 0;
						for (int i = 0; i < listPics.size(); i++) {
							if (messageInfo.getMessage()!=null&&
									!"".equals(messageInfo.getMessage())&&	
									listPics.get(i).equals(messageInfo.getMessage())) {
								currentIndex = i ;
							}
						}
						
						Intent intent = new Intent(activity,PictrueBrowseActivity.class);
						intent.putExtra("list", listPics);
						intent.putExtra("currentIndex", currentIndex);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
					}
				};
				
				holder.iv_image_right.setOnClickListener(onClickListenerImage);
				break;
			// The default label sits before the sound case but only takes unmatched categories,
			// and its break keeps it from running into the sound case.
			default:
				break;
			case ChatContentInfo.MESSAGEINFO_SOUND:
				holder.iv_image_right.setVisibility(View.GONE);
				holder.tv_message_right.setVisibility(View.GONE);
				// Shows the length followed by a double quote, so 4 becomes 4".
				holder.tv_sound_length_right.setText(String
						.valueOf(messageInfo.getSoundLength()) + "\"");

				holder.iv_image_left.setVisibility(View.GONE);
				holder.tv_message_left.setVisibility(View.GONE);

					holder.tv_sound_length_left.setText(String
							.valueOf(messageInfo.getSoundLength()) + "\"");
					
					ViewGroup.LayoutParams params = holder.ll_sound_right.getLayoutParams();
					// Bubble width grows with length, at 100dp plus 5dp per unit: a length of 4
					// gives 120dp, converted to pixels.
					params.width = 
							DP2PXUtils.dip2px(activity, (100+messageInfo.getSoundLength() * 5));
					holder.ll_sound_right.setLayoutParams(params);
					
					View.OnClickListener onClickListenerSound = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (isPressed) {
								CallSystemTools.stopPlayRecorder(mPlayer);
								isPressed = false;
							} else {
								// A new player for each play. The completion listener releases it and
								// clears the toggle so the next tap starts playback again.
								mPlayer = new MediaPlayer();
								mPlayer
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											public void onCompletion(MediaPlayer mp) {
												 mp.release();
												 isPressed = false;
											}

										});
								// mPlayer must be set before this call, because downLoadSound
								// captures it as this tap's player.
								downLoadSound(messageInfo.getMessage());
								isPressed = true;
							}
						}
					};
					holder.ll_sound_right.setOnClickListener(onClickListenerSound);

				break;
			}

			// A user type of "1" shows the doctor avatar; any other value, or null, shows the
			// normal one.
			if (messageInfo != null && messageInfo.getUserType() != null && messageInfo.getUserType().equals("1")) {
				holder.iv_phote_right.setImageResource(R.drawable.doctor);
			} else {
				holder.iv_phote_right.setImageResource(R.drawable.normal);
			}

		} else {
			// Others' messages use the left side, with the sender's name shown.
			holder.rl_right.setVisibility(View.GONE);
            holder.tv_left_sendname.setText(messageInfo.getUserName());
            holder.tv_left_sendname.setVisibility(View.VISIBLE);
			
			switch (messageInfo.getCategory()) {
			case ChatContentInfo.MESSAGEINFO_TEXT:
				holder.ll_sound_left.setVisibility(View.GONE);
				holder.iv_image_left.setVisibility(View.GONE);
				
				int fontSize = sp.getInt("font", 16);
				holder.tv_message_left.setTextSize(fontSize);
				String msg = messageInfo.getMessage();
				SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
				
				// replace each [name] token with the drawable of that name
				while (msg.length() > len) {
					if (msg.indexOf("[", starts) != -1 && msg.indexOf("]", msg.indexOf("[", starts)) != -1) {
						starts = msg.indexOf("[", starts);
						end = msg.indexOf("]", starts);
						String phrase = msg.substring(starts+1,end);
						int resId = activity.getResources().getIdentifier(phrase, "drawable", activity.getPackageName());
						Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), resId);
						ImageSpan is = new ImageSpan(activity,bm);
						ssb.setSpan(is, starts, end + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						starts = end;
						len = end;
						end++;
					} else {
						starts++;
						end++;
						len = end;
					}
				}
				
				// Reset for the next row, as on the right side.
				starts = 0;
				len = 0;
				end = 0;
				holder.tv_message_left.setText(ssb);
				holder.tv_message_left.setOnLongClickListener(new mOnLongClickListener(position, messageInfo));

				break;
			case ChatContentInfo.MESSAGEINFO_IMAGE:
				holder.ll_sound_left.setVisibility(View.GONE);
				holder.tv_message_left.setVisibility(View.GONE);

				String content = messageInfo.getMessage();
				if (content!=null) {
					
					content = content.replaceAll("\\\\", "/");
					holder.iv_image_left.setTag(content);
					Bitmap bm = loader.loadImage(content, 200,R.drawable.img10);
					if (bm == null) {
						holder.iv_image_left.setImageResource(R.drawable.img10);
					} else {
						holder.iv_image_left.setImageBitmap(bm);
					}
				}
				
				// Same browsing behaviour as the right-hand image click: all image messages, with
				// the last match as the start index.
				View.OnClickListener onClickListenerImage2 = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<String> listPics = new ArrayList<String>();
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getCategory() == ChatContentInfo.MESSAGEINFO_IMAGE) {
								listPics.add(list.get(i).getMessage());
							}
						}
						int currentIndex = 0;
						for (int i = 0; i < listPics.size(); i++) {
							if (messageInfo.getMessage()!=null&&
									!"".equals(messageInfo.getMessage())&&	
									listPics.get(i).equals(messageInfo.getMessage())) {
								currentIndex = i ;
							}
						}
						
						Intent intent = new Intent(activity,PictrueBrowseActivity.class);
						intent.putExtra("list", listPics);
						intent.putExtra("currentIndex", currentIndex);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
					}
				};
				holder.iv_image_left.setOnClickListener(onClickListenerImage2);

				break;
			case ChatContentInfo.MESSAGEINFO_SOUND:
				holder.iv_image_left.setVisibility(View.GONE);
				holder.tv_message_left.setVisibility(View.GONE);
				holder.tv_sound_length_left.setText(String
						.valueOf(messageInfo.getSoundLength()) + "\"");
				ViewGroup.LayoutParams params = holder.ll_sound_left.getLayoutParams();
				// Same width rule as the right side: 100dp plus 5dp per length unit.
				params.width = DP2PXUtils.dip2px(activity, (100+messageInfo.getSoundLength() * 5));
				holder.ll_sound_left.setLayoutParams(params);
				View.OnClickListener onClickListenerSound2 = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Shares isPressed and mPlayer with the right-hand sound rows, so one
						// toggle covers both sides.
						if (isPressed) {
							CallSystemTools.stopPlayRecorder(mPlayer);
							isPressed = false;
						} else {
							mPlayer = new MediaPlayer();
							mPlayer
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										public void onCompletion(MediaPlayer mp) {
											 mp.release();
											 isPressed = false;
										}

									});
							downLoadSound(messageInfo.getMessage());
							isPressed = true;
						}
					}
				};
				holder.ll_sound_left.setOnClickListener(onClickListenerSound2);

				break;
			}
			if (messageInfo != null && messageInfo.getUserType() != null && messageInfo.getUserType().equals("1")) {
				holder.iv_phote_left.setImageResource(R.drawable.doctor);
			} else {
				holder.iv_phote_left.setImageResource(R.drawable.normal);
			}

		}

	}

	class ViewHolder {
		RelativeLayout rl_left;
		RelativeLayout rl_right;
		RelativeLayout ll_sound_left;
		RelativeLayout ll_sound_right;
		ImageView iv_phote_left;
		ImageView iv_phote_right;
		ImageView iv_image_left;
		ImageView iv_image_right;
		TextView tv_message_left;
		TextView tv_sound_length_left;
		TextView tv_message_right;
		TextView tv_sound_length_right;
		TextView tv_left_sendname;
	}

	/**
	 * Built at each bind and holds the position and message current at that time.
	 */
	class mOnLongClickListener implements View.OnLongClickListener {
		int position = 0;
		ChatContentInfo messageInfo;

		public mOnLongClickListener(int position,
				ChatContentInfo messageInfo) {
			this.position = position;
			this.messageInfo = messageInfo;
		}
		@Override
		public boolean onLongClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setItems(new String[] { "删除", "复制" },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 deletes the row and item 1 copies its text.
							switch (which) {
							case 0:
								// Removes by the position captured at bind time, then redraws.
								list.remove(position);
								notifyDataSetChanged();
								break;
							case 1:
								ClipboardManager clipboard = (ClipboardManager) activity
										.getSystemService(Context.CLIPBOARD_SERVICE);
								clipboard.setText(messageInfo.getMessage());
								break;
							}

						}
					}).create().show();
			// Returning false leaves the long click unconsumed, so other handlers on the view may
			// still run.
			return false;
		}
	}
	
	/**
	 * Runs on its own thread. The file path is the "CATCH_RECORD" preference root plus the url. An
	 * existing file is played without any network access. Player and file are this tap's own, so a
	 * download still running from an earlier tap cannot play in its place.
	 */
	private void downLoadSound(final String url) {
		// Captured now, so the messages sent later carry this tap's player, and the handler stops
		// it only if it is still mPlayer.
		final MediaPlayer player = mPlayer;
		new Thread(){
			public void run() {
				// An empty url ends the thread with message 2, so nothing plays and no toast shows.
				if ("".equals(url)) {
					handler_download_sound.obtainMessage(2, player).sendToTarget();
					return;
				}
				
				String recordRoot = sp.getString("CATCH_RECORD", "");
				File fileSound;
				// Backslashes in the url become forward slashes for the local path. By Java string
				// concatenation, a null url is appended as the text null.
				if (url != null) {
					 fileSound = new File(recordRoot + url.replaceAll("\\\\", "/"));
				}else{
					fileSound = new File(recordRoot + url);
				}
				
				try {
					// A url that leads out of the root, for example through .., is refused with
					// message 0. So is a path that cannot be resolved.
					if (!isWithin(new File(recordRoot), fileSound)) {
						handler_download_sound.obtainMessage(0, player).sendToTarget();
						return;
					}
				} catch (IOException e) {
					handler_download_sound.obtainMessage(0, player).sendToTarget();
					return;
				}
				
				try {
					String path = fileSound.getAbsolutePath();
					// The parent directory is cut at the last slash and created if needed, so the
					// download can be written.
					String fatherPath = path.substring(0, path.lastIndexOf("/"));
					File fatherDir = new File(fatherPath);
					if (!fatherDir.exists()) {
						fatherDir.mkdirs();//创建父级目录
					}
					if (fileSound.exists()) {
						handler_download_sound.obtainMessage(1, Pair.create(player, fileSound)).sendToTarget();
					}else {
						String soundUrl = Const.CLOD_URL + url;
						// In the regex replacement \/ stands for a literal slash, so backslashes
						// in the remote url also become forward slashes.
						HttpEntity entity = NetWork.getEntity(soundUrl.replaceAll("\\\\", "\\/"), null, NetWork.TYPE_GET);
						InputStream is = NetWork.getStream(entity);
						StreamUtils.save(is, fileSound, handler_download_sound);
						
						handler_download_sound.obtainMessage(1, Pair.create(player, fileSound)).sendToTarget();
					}
				} catch (IOException e) {
					// A partial file is deleted, since any existing file would be played on the
					// next tap without downloading.
					if (fileSound.exists()) {
						fileSound.delete();
					}
					handler_download_sound.obtainMessage(0, player).sendToTarget();
				}
			};
		}.start();
	}
	
	/**
	 * Compares canonical paths, which resolve .. and symbolic links. Identical paths count as
	 * within.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(basePath)) {
			return true;
		}
		// Appending the separator keeps a sibling such as /data/record2 from passing for the base
		// /data/record.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

}
