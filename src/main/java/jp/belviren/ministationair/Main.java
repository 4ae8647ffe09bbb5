/*
 * Hosts the main screen: it builds every list and menu fragment once, then switches between them
 * as the user browses files on the device or on the Wi-Fi drive, edits them, queues transfers or
 * opens the playlist, settings and about pages. Most state lives in static fields of Env, such as
 * the current media source, the edit, select and add-playlist flags, the current paths, the
 * checked lists and the transfer queues, so call order decides what each list shows. button_Go is
 * the single click router and also gets called internally, for example to simulate Back, Cancel or
 * a source switch. Queued transfers in Env.QueueList are drained by one background worker that
 * moves each item to the finished or failed list and reports through uiHandler. A three-second
 * timer and a connection listener, both set up in onResume and torn down in onPause, keep the
 * status icon and firmware check current.
 */
package jp.belviren.ministationair;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.belviren.dialog.ConfirmDialog;
import jp.belviren.dialog.ConnectionAlertDialog;
import jp.belviren.dialog.FirmwareVersionAlertDialog;
import jp.belviren.dialog.InputDialog;
import jp.belviren.dialog.NewFolderDialog;
import jp.belviren.dialog.RenameDialog;
import jp.belviren.factory.FileManagerFactory;
import jp.belviren.manager.WifiDasConnectionManager;
import jp.belviren.quickaction.MenuQuickAction;
import jp.belviren.util.CompatibilityUtil;
import jp.belviren.util.FileUtil;
import jp.belviren.util.FragmentUtil;
import jp.belviren.util.MediaContent;
import jp.belviren.util.MediaUtil;
import jp.belviren.util.MsgUtil;
import jp.belviren.util.NetUtil;
import jp.belviren.util.QueueListItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Activity that owns all fragments of the main layout and routes their button clicks through
 * button_Go; it must be the current Activity for the fragment lookups by view id to work.
 */
public class Main extends FragmentActivity {
	
	static View v;
	
	/**
	 * Status icon swapped between connect and disconnect images by connectionListener; tapping it
	 * opens the system Wi-Fi settings.
	 */
	private ImageView connectionStatusView;
	
	/**
	 * Written only by setToFullScreen; switchFullscreenStatus and the Back key read it to decide
	 * which way to toggle.
	 */
	private boolean isFullscreen;
	
	/**
	 * Created and scheduled in onResume and cancelled and nulled in onPause, so at most one
	 * connection-check timer exists while the Activity is in the foreground.
	 */
	private Timer checkConnectionTimer;
	
	private MenuQuickAction menuQuickAction;
	
	/**
	 * Assigned each time the About menu item is chosen; the Back key uses it to step back through
	 * the About page before leaving it.
	 */
	private AboutFragment about;
	
	private ConnectionAlertDialog connectionAlertDialog;
	/**
	 * Kept so onPause can dismiss a firmware alert that is still on screen.
	 */
	private FirmwareVersionAlertDialog firmwareCheckAlert;
	
	private SettingsListFragment settingsList;
	
	Context context;
	
	/**
	 * Written by the transfer worker thread for each item it processes and combined into the toast
	 * text, so they hold the last item handled.
	 */
	static int currectTransmissionType;
	static String currectTransmissionFileName;
	static String currectTransmissionStatus;
	
    public static AddPlayListMenu addplaylistMenu;
    MainMenu mainMenu;
    EditMenu editMenu;
    TargetMenu targetMenu;
    PromptedMessage promptedMessage;
    QueueMenu queueMenu;
    
    PadList padList;
    PlayList playList;
	WiFiList wifiList;
	QueueList queueList;
	public Preview preview;
	
	/**
	 * Created when the Activity object is constructed, which ties it to the main thread, so worker
	 * and timer threads post UI work through it.
	 */
	public Handler uiHandler = new Handler();
	
	// Select Check List
	static ArrayList<MediaContent> PadCheckedList = new ArrayList<MediaContent>();
	/**
	 * Snapshots of Env's checked lists taken when Upload or Download is pressed; btn_Select reads
	 * these later, after the user has browsed to a target folder and the live selection may have
	 * changed.
	 */
	static ArrayList<MediaContent> WiFiCheckedList = new ArrayList<MediaContent>();
	
	// Transmission Thread
	Thread DownloadThread;
	Thread UploadThread;
	
	// Save Play List to XML
	public static void savePlayList() {
		// Writes Env.PlayList as an XML DirList root holding one File element per entry, and
		// within each File one child element per name in MediaContent.Nodes with that field's
		// text, so the output follows the order of both the list and Nodes.
		try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
 
            Document doc = builder.newDocument();
            Element eleRoot = doc.createElement("DirList");
            doc.appendChild(eleRoot);
            
            Node nodeName;
            // For a playlist of two items and three node names this produces two File elements
            // with three children each; an empty playlist still writes an empty DirList root.
            for (int i=0; i<Env.PlayList.size(); i++) {
            	MediaContent mc = Env.PlayList.get(i);
                Element emFile = doc.createElement("File");

                for (int j = 0 ; j < MediaContent.Nodes.length; j++) {
                	nodeName = doc.createElement(MediaContent.Nodes[j]);
                	nodeName.setTextContent(mc.get(MediaContent.Nodes[j]));
                	emFile.appendChild(nodeName);
                }
                
                eleRoot.appendChild(emFile);
            }
            
            // ###### Save XML
            Properties properties = new Properties();
            // Indented UTF-8 XML 1.0 output; the transformer replaces the whole file rather than
            // appending.
            properties.setProperty(OutputKeys.INDENT, "yes");
            properties.setProperty(OutputKeys.MEDIA_TYPE, "xml");
            properties.setProperty(OutputKeys.VERSION, "1.0");
            properties.setProperty(OutputKeys.ENCODING, "utf-8");
            properties.setProperty(OutputKeys.METHOD, "xml");
            
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperties(properties);
            
            DOMSource domSource = new DOMSource(doc);
            // The file name is the data directory's absolute path with Env.PLAYLIST_NAME appended
            // by plain string concatenation, so any separator has to come from PLAYLIST_NAME
            // itself.
            File f = new File(Env.DataDirectory.getAbsolutePath() + Env.PLAYLIST_NAME);
            StreamResult result = new StreamResult(f);
            transformer.transform(domSource, result);
            
        } catch (Exception e) {
        	// Any parser, transformer or I/O failure is only logged; callers get no signal and the
        	// previous file may be left as it was.
        	WifiDasApp.e(e.toString());
        }
	}
	
	// AddPlayList
	public void addPlayList() {
		// Switches the left panel into add-playlist mode: the main menu is replaced by the
		// add-playlist menu and the current source's list is reloaded.
		WifiDasApp.d("Add Play List");
		// Both checked lists in Env are dropped before the reload below so no selection from an
		// earlier mode carries over.
		Env.PadCheckedList = null;
		Env.WiFiCheckedList = null;
		FragmentUtil.hideFragment(mainMenu, getSupportFragmentManager());
		FragmentUtil.showFragment(addplaylistMenu, getSupportFragmentManager());
		// The flag is set before the reload so the list is built while add-playlist mode is
		// already on.
		Env.isAddPlayListMode = true;
		
		if (Env.MediaSource == Env.MediaSource_Pad) {
			padList.getFileDir(Env.PadCurrentPath);
		} else {
			wifiList.getXML(Env.WiFiCurrentPath);
		}
	}
	
	// Master button processing code.
	public void button_Go( View v ) {
		// Dispatches on the clicked view's id; it is also called with views looked up by id to
		// replay a button press from code. Any exception in any case is caught at the bottom and
		// only logged, so a failure leaves the rest of that case undone.
		try {
			MediaContent mc;
			switch( v.getId() ) {
				case R.id.about_exit:
	            	// About Main Page Exit button is clicked.
	            	WifiDasApp.d("Click About Exit Button");
	            	goMainPage();
	            	break;
	            	
				case R.id.btn_device:
					// Hidden debug toggle: the counter goes up on every tap and drops to 0 when
					// the gap since the previous tap exceeds Env.debug_backdoor_timer. If
					// debug_backdoor_count were 5, a first tap after a pause ends at 0, the next
					// four quick taps reach 1, 2, 3, 4, and the fourth of them meets count - 1 and
					// flips Env.debug.
					Env.debug_backdoor_click++;
					long nowTime = new Date().getTime();
					if ( (nowTime - Env.debug_backdoor_lasttime) > Env.debug_backdoor_timer ) {
						Env.debug_backdoor_click = 0;
					}
					
					if ( Env.debug_backdoor_click >= (Env.debug_backdoor_count - 1) ) {
						if ( Env.debug == false ) {
							Env.debug = true;
						} else {
							Env.debug = false;
						}
						Env.debug_backdoor_click = 0;
						
						MsgUtil.alertToast(context, "Debug Mode = " + Env.debug);
					}
					
					// Stored after the check so the next tap measures its gap from this one.
					Env.debug_backdoor_lasttime = nowTime;
					
					// The source switch is skipped while a transfer target is being chosen or when
					// the device list is already the source, but the debug counting above still
					// runs.
					if (Env.isSelectMode || Env.MediaSource == Env.MediaSource_Pad) {
						break;
					}
					
					// The previous source is remembered so the Back key can return to it from the
					// queue view.
					Env.SaveMediaSource = Env.MediaSource;
					Env.MediaSource = Env.MediaSource_Pad;
					mainMenu.buttonDeviceClicked();
					FragmentUtil.hideFragment(wifiList, getSupportFragmentManager());
					FragmentUtil.hideFragment(queueList, getSupportFragmentManager());
					// Removes cancelled tasks from the queue list's shared progress timer once its
					// view is hidden.
					QueueList.updateProgressTimer.purge();
					
					// A fragment that was never attached must be added rather than shown; the same
					// check appears for each fragment that is brought back.
					if ( padList.isAdded() ) {
				    	FragmentUtil.showFragment(padList, getSupportFragmentManager());
				    } else {
				    	FragmentUtil.addFragment(padList, getSupportFragmentManager());
				    }
					
					WifiDasApp.d("Env.PadCurrentPath:" + Env.PadCurrentPath);
					padList.getFileDir(Env.PadCurrentPath);
					
					FragmentUtil.hideFragment(queueMenu, getSupportFragmentManager());
					FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());
					if ( mainMenu.isAdded() ) {
						FragmentUtil.showFragment(mainMenu, getSupportFragmentManager());
	            	} else {
	            		FragmentUtil.addFragment(mainMenu, getSupportFragmentManager());
	            	}
					
					{
						// Replays the Back button, which runs showMainMenu: edit and add-playlist
						// modes are cleared and the device list is reloaded again.
						View vv = findViewById(R.id.btn_Back);
						button_Go(vv);
					}
					
					editMenu.setMediaSource(Env.MediaSource);
					break;
	            	
				case R.id.btn_wifi:
					// Ignored while a transfer target is being chosen; otherwise an unconnected
					// drive shows the connection dialog, and pressing it while Wi-Fi is already
					// the source does nothing.
					if ( Env.isSelectMode ) {
						break;
					}
					
					if (!WifiDasConnectionManager.instance().isConnect()) {
						connectionAlertDialog = ConnectionAlertDialog.instance(this);
						connectionAlertDialog.show();
	            	} else if ( Env.MediaSource != Env.MediaSource_Wifi ) {
	            			
	            		Env.SaveMediaSource = Env.MediaSource;
						Env.MediaSource = Env.MediaSource_Wifi;
						mainMenu.buttonWifiClicked();
						FragmentUtil.hideFragment(padList, getSupportFragmentManager());
						FragmentUtil.hideFragment(queueList, getSupportFragmentManager());
						QueueList.updateProgressTimer.purge();
						
						if ( wifiList.isAdded() ) {
					    	FragmentUtil.showFragment(wifiList, getSupportFragmentManager());
					    } else {
					    	FragmentUtil.addFragment(wifiList, getSupportFragmentManager());
					    }
						
						// Env.getCurrentPath is read after MediaSource has been set to Wi-Fi, so
						// it returns the Wi-Fi side's path.
						wifiList.getXML(Env.getCurrentPath());
						
						FragmentUtil.hideFragment(queueMenu, getSupportFragmentManager());
						FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());
						if ( mainMenu.isAdded() ) {
							FragmentUtil.showFragment(mainMenu, getSupportFragmentManager());
		            	} else {
		            		FragmentUtil.addFragment(mainMenu, getSupportFragmentManager());
		            	}
						
						{
							View vv = findViewById(R.id.btn_Back);
							button_Go(vv);
						}
						
						editMenu.setMediaSource(Env.MediaSource);
	            	}
					break;
					
				case R.id.btn_Menu:
					menuQuickAction.show(v);
					break;
					
				// Transmission  
				case R.id.btn_Upload:
					// Uploading needs the drive connection; without it only an alert is shown and
					// no mode changes.
					if (!WifiDasConnectionManager.instance().isConnect()) {
						MsgUtil.alert(this, getString(R.string.dialog_connection_alert_title));
	            		break;
	            	}
	            	
					if ( Env.PadCheckedList.size() > 0 ) {
						Boolean hasFolder = false;
						
						for (int k=0; k<Env.getCheckedList().size(); k++) {
							mc = Env.getCheckedList().get(k);
							// A Dir value of "1" marks a folder; a single folder in the selection
							// blocks the whole upload.
							if("1".equals(mc.Dir)) {
								hasFolder = true;
								break;
							}
						}
						
						if (hasFolder) {
							MsgUtil.alert(context, getString(R.string.upload_dir_message));
							
	                    } else {
					
							// The selection is frozen here because the Wi-Fi list is about to be
							// browsed to pick the destination.
							PadCheckedList = Env.PadCheckedList;
							
							if (promptedMessage.isAdded()) {
								FragmentUtil.showFragment(promptedMessage, getSupportFragmentManager());
					        } else {
					        	FragmentUtil.addFragment(promptedMessage, getSupportFragmentManager());
					        }
					         
							promptedMessage.setMessage(R.string.upload_list_title);
							FragmentUtil.hideFragment(padList, getSupportFragmentManager());
							
							// Select mode makes the Wi-Fi list act as a destination picker;
							// MediaSource stays on the device, and btn_Select relies on that to
							// know this is an upload.
							Env.isSelectMode = true;
							Env.isEditMode = false;
							
							if (wifiList.isAdded()) {
								FragmentUtil.showFragment(wifiList, getSupportFragmentManager());
							} else {
								FragmentUtil.addFragment(wifiList, getSupportFragmentManager());
					        }
							// The empty string stands for the top of the drive's listing and is
							// also the value btn_Select treats as "no folder prefix".
							Env.UploadTarget = "";
							wifiList.getXML(Env.UploadTarget);
							
							FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());
							if (targetMenu.isAdded()) {
								FragmentUtil.showFragment(targetMenu, getSupportFragmentManager());
					        } else {
					        	FragmentUtil.addFragment(targetMenu, getSupportFragmentManager());
					        }
	                    }
					} else {
						MsgUtil.alert(this, getString(R.string.download_no_select));
					}
					break;
					
				// Transmission 
				case R.id.btn_Download:
					// Unlike upload, this path does not check the connection first.
					if ( Env.WiFiCheckedList.size() > 0 ) {
						Boolean hasFolder = false;
						
						for (int k=0; k<Env.getCheckedList().size(); k++) {
							mc = Env.getCheckedList().get(k);
							if("1".equals(mc.Dir)) {
								hasFolder = true;
								break;
							}
						}
						
						if (hasFolder) {
							MsgUtil.alert(context, getString(R.string.download_dir_message));
							
	                    } else {
	                    
							// Frozen for the same reason as the upload snapshot, while the device
							// list is browsed for a destination folder.
							WiFiCheckedList = Env.WiFiCheckedList;
							
							FragmentUtil.showFragment(promptedMessage, getSupportFragmentManager());
							promptedMessage.setMessage(R.string.download_list_title);
							FragmentUtil.hideFragment(wifiList, getSupportFragmentManager());
							
							Env.isSelectMode = true;
							Env.isEditMode = false;
							
							FragmentUtil.showFragment(padList, getSupportFragmentManager());
							// Destination browsing always starts at the device root path rather
							// than the last folder the user visited.
							Env.DownloadTarget = Env.Pad_RootPath;
							padList.getFileDir(Env.DownloadTarget);
							
							FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());
							if (targetMenu.isAdded()) {
								FragmentUtil.showFragment(targetMenu, getSupportFragmentManager());
					        } else {
					        	FragmentUtil.addFragment(targetMenu, getSupportFragmentManager());
					        }
	                    }
					} else {
						MsgUtil.alert(this, getString(R.string.download_no_select));
					}
					break;
	            	
	            // Edit Menu
	            case R.id.btn_Edit:
	            	// Edit mode swaps the main menu for the edit menu and reloads the current list
	            	// so it can show the edit controls.
	            	FragmentUtil.hideFragment(mainMenu, getSupportFragmentManager());
	            	
	            	if ( editMenu.isAdded() ) {
	            		FragmentUtil.showFragment(editMenu, getSupportFragmentManager());
	                } else {
	            		FragmentUtil.addFragment(editMenu, getSupportFragmentManager());
	                }
	            	
	            	editMenu.setMediaSource(Env.MediaSource);
	            	
	            	Env.isEditMode = true;
	    			
	            	if ( Env.MediaSource == Env.MediaSource_Pad ) {
	            		padList.getFileDir(Env.PadCurrentPath);
	                } else {
	                	wifiList.getXML(Env.WiFiCurrentPath);
	                }
	            	// Both select-all states are reset so entering edit mode starts with nothing
	            	// auto-selected.
	            	Env.PadSelectMode = Env.SelectMode_NULL;
	            	Env.WiFiSelectMode = Env.SelectMode_NULL;
	            	
	            	break;
	            	
	            case R.id.btn_Back:
	            	// showMainMenu leaves edit and add-playlist modes and reloads the current
	            	// list.
	            	showMainMenu();
	            	break;
	            	
	            case R.id.btn_SelectAll:
	            	// Setting the select mode to ALL and reloading lets the list mark every entry
	            	// while it rebuilds.
	            	if ( Env.MediaSource == Env.MediaSource_Pad ) {
	            		Env.PadSelectMode = Env.SelectMode_ALL;
	            		padList.getFileDir(padList.pad_CurrentFile.getPath());
	                } else {
	                	Env.WiFiSelectMode = Env.SelectMode_ALL;
	                	wifiList.getXML(Env.WiFiCurrentPath);
	                }
	            	break;
	            	
	            case R.id.btn_SelectUP:
	            	if (Env.MediaSource == Env.MediaSource_Pad) {
	            		if(!wifiList.inRoot() && !wifiList.inHome()) {
	            			String f = Env.WiFiCurrentPath;
	    		        	int pos = f.lastIndexOf("/");
	    		            if ( pos > 0 ) {
	    		            	f = f.substring(1, pos);
	    		        		wifiList.getXML(f);
	    		            } else {
	    		            	wifiList.getXML("");
	    		            }
	            		}
	            	} else if (Env.MediaSource == Env.MediaSource_Wifi) {
		            	if(!padList.inRoot() && !padList.inHome()) {
		            		padList.getFileDir(padList.pad_CurrentFile.getParent());
		            	}
	            	}
	            	break;
	            	
	            case R.id.btn_Transmission:
	            	WifiDasApp.d("Click QueueList - Transmission");
	            	queueMenu.buttonTransmissionClicked();
	            	// The three queue tabs each highlight their button and then filter the queue
	            	// list by status.
	            	showQueueList(QueueListItem.STATUS_DOING);
	            	break;
	            case R.id.btn_Finish:
	            	WifiDasApp.d("Click QueueList - Finish");
	            	queueMenu.buttonFinishClicked();
	            	showQueueList(QueueListItem.STATUS_FINISH);
	            	break;
	            case R.id.btn_Fail:
	            	WifiDasApp.d("Click QueueList - Fail");
	            	queueMenu.buttonFailClicked();
	            	showQueueList(QueueListItem.STATUS_FAIL);
	            	break;
	            
	            // Queue the selected files for transmission
				case R.id.btn_Select:
					
					// The source that was active when Upload or Download was pressed tells the
					// direction: device means upload into the chosen drive folder, anything else
					// means download into the chosen device folder.
					if ( Env.MediaSource == Env.MediaSource_Pad ) {
						for (int i=0; i<PadCheckedList.size(); i++) {
							MediaContent pad_mc = PadCheckedList.get(i);
							String uploadfile = pad_mc.Path;
							String savepath = Env.UploadTarget;
							// With UploadTarget "" a file named a.mp3 is stored as "a.mp3"; with
							// UploadTarget "Music" it becomes "Music/a.mp3".
							if ("".equals(savepath)) {
								savepath = pad_mc.Name;
							} else {
								savepath = savepath + "/" + pad_mc.Name;
							}
							
							QueueListItem qItem = new QueueListItem();
							qItem.Type = QueueListItem.TYPE_UPLOAD;
							qItem.SourcePath = uploadfile;
							qItem.TargetPath = savepath;
							qItem.Name = pad_mc.Name;
							// Size comes from the listing text; a value that does not parse throws
							// and the catch at the bottom of this method ends the loop.
							qItem.Size = Double.parseDouble(pad_mc.Size);
							qItem.Progress = 0;
							qItem.Status = QueueListItem.STATUS_WAITING;
							Env.QueueList.add(qItem);
						}
					} else {
						for (int i=0; i<WiFiCheckedList.size(); i++) {
							MediaContent wifi_mc = WiFiCheckedList.get(i);
							// Names are joined to the download folder and checked after path
							// resolution, so an entry whose name resolves outside the folder is
							// logged and left out of the queue.
							String savepath = Env.DownloadTarget + "/" + wifi_mc.Name;
							if (!isWithinFolder(Env.DownloadTarget, savepath)) {
								WifiDasApp.e("Invalid file name: " + wifi_mc.Name);
								continue;
							}
							String httppath;
							
							// ## put download file to Qlist
							httppath = Env.WiFi_PlayRoot + wifi_mc.Path.replaceFirst(Env.WiFi_RootPath, "");
							
							QueueListItem qItem = new QueueListItem();
							qItem.Type = QueueListItem.TYPE_DOWNLOAD;
							qItem.SourcePath = httppath;
							qItem.TargetPath = savepath;
							qItem.Name = wifi_mc.Name;
							qItem.Size = Double.parseDouble(wifi_mc.Size);
							qItem.Progress = 0;
							qItem.Status = QueueListItem.STATUS_WAITING;
							
							Env.QueueList.add(qItem);
						}
					}
					
					// Both modes are cleared before the queue view opens; startTransmission starts
					// a worker only if none is running, and a running worker picks up these items
					// because it loops until the queue is empty.
					Env.isEditMode = false;
					Env.isSelectMode = false;
					showQueueView();
					
					startTransmission();
					WifiDasApp.d("startTransmission");
					
					break;
					
				case R.id.btn_Create:
					// The new folder is created by InputListener in the current path of whichever
					// source is active.
					InputDialog createDialog = new NewFolderDialog(this);
					createDialog.setInputDialogListener(new InputListener());
					createDialog.show();
					
					break;
	            case R.id.btn_Delete:
	            	// ## check source file is edit acess
	            	boolean hasPermissionDenied = false;
	            	
	            	// Every selected entry is checked first; one denied entry stops the delete
	            	// before the confirmation dialog appears.
	            	if (Env.getCheckedList().size()==0) { 
	            		MsgUtil.alert(context, getString(R.string.dialog_delete_no_select));
	            	} else {
	            		for (int i=0; i<Env.getCheckedList().size(); i++) {
		            		mc = Env.getCheckedList().get(i);
		            		String path = mc.Name;
		            		
		            		try {
			            		FileManagerFactory.getManager().check(Env.getCurrentPath(), path);
		            		} catch (Exception e) {
		            			hasPermissionDenied = true;
		            			// Denial is recorded and checking continues, so all entries are
		            			// tried but one alert is shown for the lot.
		            			continue;
		            		}
		            	}
	            		
	            		if (hasPermissionDenied) {
	            			MsgUtil.alert(context, getString(R.string.alert_permission_denied));
	            			break;
	            		}
	            		
	            		ConfirmDialog deleteDialog = new ConfirmDialog(this, getString(R.string.dialog_delete_title), getString(R.string.dialog_delete_message));
	            		deleteDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
	            			@Override
							public void onCancelClick(DialogInterface dialog) {}
	            			
							@Override
							public void onOkClick(DialogInterface dialog) {
								try {
									// The checked list is read again when OK is pressed, and the
									// first failing delete stops the rest; the menu is restored in
									// every case.
									for (int i=0; i<Env.getCheckedList().size(); i++) {
					            		MediaContent mc = Env.getCheckedList().get(i);
					            		FileManagerFactory.getManager().delete(Env.getCurrentPath(), mc.Name);
					            	}
					            	
					            	reloadFileList();
								} catch (Exception e) {
									WifiDasApp.printStackTrace("delete file fail.", e);
			            			MsgUtil.alert(context, getString(R.string.alert_permission_denied));
								} finally {
									showMainMenu();
								}
				            }
	            		});
	            		deleteDialog.show();
	            	}
	            	
	            	break;
	            case R.id.btn_Rename:
	            	MediaContent renameMc = null;
	            	boolean hasDenied = false;
	            	
	            	// Rename needs exactly one selected entry; zero and several get different
	            	// alerts.
	            	if(Env.getCheckedList().size()==0){ 
	            		MsgUtil.alert(context, getString(R.string.dialog_rename_no_select));
	            	} else if (Env.getCheckedList().size() != 1) {
	            		MsgUtil.alert(context, getString(R.string.dialog_rename_confirm_select_one_file));
	            	} else {
		            	for (int i=0; i<Env.getCheckedList().size(); i++) {
		            		renameMc = Env.getCheckedList().get(i);
		            		
		            		try {
		            			FileManagerFactory.getManager().check(Env.getCurrentPath(), renameMc.Name);
			            	} catch (Exception e) {
			            		hasDenied = true;
			            		MsgUtil.alert(context, getString(R.string.alert_permission_denied));
			            	}
		            	}
		            	
		            	if (hasDenied) {
		            		MsgUtil.alert(context, getString(R.string.alert_permission_denied));
		            		break;
		            	}
		            	
		            	// The old name is captured before the dialog opens because the listener
		            	// runs later, after the selection may have changed.
		            	final String oldName = renameMc.Name;
		            	RenameDialog dialog = new RenameDialog(this, renameMc.Name);
		            	dialog.setInputDialogListener(new InputDialog.InputDialogListener() {
		            		@Override
							public void onCancelClick(DialogInterface dialog, String value) {}
		            		
							@Override
							public void onOkClick(DialogInterface dialog, String value) {
								try {
									FileManagerFactory.getManager().rename(Env.getCurrentPath(), oldName, value);
									reloadFileList();
								} catch (Exception e) {
									WifiDasApp.printStackTrace("rename file fail.", e);
				            		MsgUtil.alert(context, getString(R.string.alert_permission_denied));
								} finally {
									showMainMenu();
								}
							}
		            	});
		            	dialog.show();
	            	}
	            	
	            	break;

	            case R.id.btn_Cancel:
	            	// Leaves target picking: select mode ends, edit mode comes back, and the list
	            	// for the original source is shown and reloaded.
	            	Env.isSelectMode = false;
	            	Env.isEditMode = true;
					FragmentUtil.hideFragment(promptedMessage, getSupportFragmentManager());
	            	
					if ( Env.MediaSource == Env.MediaSource_Pad ) {
						FragmentUtil.hideFragment(wifiList, getSupportFragmentManager());
						FragmentUtil.showFragment(padList, getSupportFragmentManager());
						padList.getFileDir(Env.PadCurrentPath);
	                } else {
	                	FragmentUtil.hideFragment(padList, getSupportFragmentManager());
	                	FragmentUtil.showFragment(wifiList, getSupportFragmentManager());
	                	wifiList.getXML(Env.WiFiCurrentPath);
	                }
	            	FragmentUtil.hideFragment(targetMenu, getSupportFragmentManager());
	            	if (editMenu.isAdded()) {
	            		FragmentUtil.showFragment(editMenu, getSupportFragmentManager());
	                } else {
	            		FragmentUtil.addFragment(editMenu, getSupportFragmentManager());
	                }
	            	break;
	            	
	            // Play List
	            case R.id.btn_PlayListBack:
	            	WifiDasApp.d("Click AddPlayList - Back");
	            	showMainMenu();
	            	break;
	            case R.id.btn_PlayListAdd:
	            	WifiDasApp.d("Click AddPlayList - Add");
	            	// Nothing is added when no entry is checked.
	            	if (Env.getCheckedList().size()<1) {
	            		// AlertDialog
	            		MsgUtil.alert(context, getString(R.string.dialog_delete_no_select));
	            	} else {
	            		for (int i=0; i<Env.getCheckedList().size(); i++) {
	                		mc = Env.getCheckedList().get(i);
	                		// There is no duplicate check, so adding an entry that is already in
	                		// the playlist stores it twice.
	                		Env.PlayList.add(mc);
	                	}
	            		// ## Save to XML file
	            		savePlayList();
		            	showMainMenu();
		            	MsgUtil.alertToast(context, getString(R.string.alert_added_to_playlist), true);
	            	}
	            	break;
	            case R.id.List_Del:
	            	// Only logs the click; no entry is removed here.
	            	WifiDasApp.d("PlayList Delete");
	            	break;
	            case R.id.media_fullscreen:
	            	WifiDasApp.d("Switch Full Screen.");
	            	switchFullscreenStatus();
	            	break;
			}
		} catch (Exception ex) {
			WifiDasApp.e("button_Go: " + ex);
		}
	}
	
	/**
	 * Returns from a full-page view to the main page: the left panel and top bar are shown and the
	 * content area is hidden. Player, about and settings pages in the content area are replaced by
	 * the preview, and full screen is turned off.
	 */
	public void goMainPage() {
		LinearLayout list = (LinearLayout) findViewById(R.id.left);
		list.setVisibility(View.VISIBLE);
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
	
		// Make main menu visible
		View top_view = findViewById(R.id.top);
		top_view.setVisibility(View.VISIBLE);
		
		View content_view = findViewById(R.id.content);
		content_view.setVisibility(View.GONE);
		
		// The player's image view is cleared before the preview replaces it.
		if ( f instanceof MultiMediaPlayer ) {
        	MultiMediaPlayer mmp = (MultiMediaPlayer) f;
        	mmp.clearMediaImageView();
        	FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
        }
        else if ( f instanceof AboutFragment ) {
        	FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
        }
		else if ( f instanceof SettingsListFragment ) {
			FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
		}
		
		setToFullScreen(false);
		
		// Phones are locked to portrait and tablets to landscape on the main page.
		if ( CompatibilityUtil.isPhone() ) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if ( CompatibilityUtil.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	/**
	 * Both paths are resolved to canonical form and a separator is added to the folder, so "/a/b"
	 * does not count as inside "/a/bc"; a name like "../x.mp3" under "/sdcard/Music" resolves to
	 * "/sdcard/x.mp3" and returns false, and the folder itself is not inside itself.
	 */
	private static boolean isWithinFolder(String folder, String path) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.startsWith(base);
	}
	
	private void goToParentDir() {
		// On the device side the parent is only taken when the list is neither at its root nor at
		// its home folder.
		if ( Env.MediaSource == Env.MediaSource_Pad && !padList.inRoot() && !padList.inHome() ) {
	    		
			padList.getFileDir(new File(Env.PadCurrentPath).getParent());
	    } else if ( Env.MediaSource == Env.MediaSource_Wifi && !wifiList.inRoot() ) {
	    	String f = Env.WiFiCurrentPath;
	    	int pos = f.lastIndexOf("/");
	        if ( pos > 0 ) {
	        	// Expects a path that starts with "/": "/Music/Rock" has its last slash at 6 and
	        	// becomes "Music", while "/Music" has it at 0 and loads the top level "".
	        	f = f.substring(1, pos);
	    		wifiList.getXML(f);
	        } else {
	        	wifiList.getXML("");
	        }
	    }
	}
	
	/**
	 * Phone layout only: shows the list panel and top bar and hides the content area; the tablet
	 * layout keeps all three visible.
	 */
	public void hideContentForPhone() {
		if ( CompatibilityUtil.isPhone() ) {
			findViewById(R.id.left).setVisibility(View.VISIBLE);
			findViewById(R.id.top).setVisibility(View.VISIBLE);
			findViewById(R.id.content).setVisibility(View.GONE);
		}
	}
	
	// check current page is media player page (phone).
	private boolean inMultiMediaPlayerLayout() {
		// True only on phones whose list panel is hidden and content area is shown with the media
		// player or photo viewer in it.
		if ( CompatibilityUtil.isPhone() ) {
			LinearLayout left = (LinearLayout) findViewById(R.id.left);
			FrameLayout content = (FrameLayout) findViewById(R.id.content);
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
			if ( ((left.getVisibility() == View.GONE) && (content.getVisibility() == View.VISIBLE)) && 
					( (f instanceof MultiMediaPlayer) || (f instanceof PhotoFling) ) ) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isFullScreen() {
		return this.isFullscreen;
	}
	
	/**
	 * On phones the orientation is forced back to portrait unless the media player page is open,
	 * so only that page can rotate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		WifiDasApp.v("Main Activity Configuration Changed.");
		
		if ( CompatibilityUtil.isPhone() ) {
			if(!inMultiMediaPlayerLayout()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		super.onConfigurationChanged(newConfig);
	}
	
	// ***************************************************************
	// * onCreate
	// ***************************************************************
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		// Sets up the whole screen once: StrictMode, screen measurements, the layout for tablet or
		// phone, the language code, the quick-action menu, and every fragment, each added first
		// and then hidden except the device list, the main menu and, on tablets, the preview.
		WifiDasApp.v("Main Activity Create.");
		
		super.onCreate(savedInstanceState);
		
		// StrictMode only exists from API 11, so older systems skip it.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		if (sdkVersion >= 11) {
			StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder()
			.detectDiskReads()
			.detectDiskWrites()
			.detectNetwork()
			.penaltyLog()
			.build();
			StrictMode.setThreadPolicy(tp);

			// penaltyDeath ends the process when a leaked SQLite or closable object is detected,
			// not just logs it.
			StrictMode.VmPolicy vmp = new StrictMode.VmPolicy.Builder()
			.detectLeakedSqlLiteObjects()
			.detectLeakedClosableObjects()
			.penaltyLog()
			.penaltyDeath()
			.build();
			StrictMode.setVmPolicy(vmp);
		}
		
		context = this;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x, y, screenSize;
		x = dm.widthPixels;
		y = dm.heightPixels;
		x = x / dm.xdpi;
		y = y / dm.ydpi;
		
		// Screen diagonal in inches from the pixel size and dpi, e.g. 1280 x 800 at 160 dpi is 8
		// by 5 inches, giving about 9.43.
		screenSize = Math.sqrt(Math.pow(x,2)+Math.pow(y,2));
		Env.ScreenSize = screenSize;
		// Set Screen Size
		Env.deviceScreenWidth = dm.widthPixels;
		Env.deviceScreenHeight = dm.heightPixels;
		
		WifiDasApp.v("Screen Size: " + (double) dm.widthPixels + " x " + (double) dm.heightPixels);
		WifiDasApp.v("Screen Size: " + screenSize + " in");
		
		if ( CompatibilityUtil.isTablet() ) {
			setContentView(R.layout.main);
		} else {
			setContentView(R.layout.main_phone);
		}
		
		Resources res = getResources(); //resource handle
		Configuration conf = res.getConfiguration();
		
		WifiDasApp.d("conf.locale: " + conf.locale);
		
		// Exact locale matches come first; Portuguese, Spanish and Russian match any region
		// through their "xx_" prefix, while a bare language with no region and any other locale
		// fall to "en".
		if ( conf.locale.equals( Locale.TRADITIONAL_CHINESE) ) {
			Env.Locale_Language = "tw";
		} else if ( conf.locale.equals( Locale.SIMPLIFIED_CHINESE) ) {
			Env.Locale_Language = "cn";
		} else if ( conf.locale.equals( Locale.FRANCE ) ) {
			Env.Locale_Language = "fr";
		} else if ( conf.locale.equals( Locale.GERMANY ) ) {
			Env.Locale_Language = "de";
		} else if ( conf.locale.equals( Locale.ITALY ) ) {
			Env.Locale_Language = "it";
		} else if ( (conf.locale.toString().indexOf("pt_") > -1) ) {
			Env.Locale_Language = "pt";
		} else if ( (conf.locale.toString().indexOf("es_") > -1) ) {
			Env.Locale_Language = "es";
		} else if ( conf.locale.equals( Locale.KOREA ) ) {
			Env.Locale_Language = "kr";
		} else if ( conf.locale.equals( Locale.JAPAN ) ) {
			Env.Locale_Language = "jp";
		} else if ( (conf.locale.toString().indexOf("ru_") > -1) ) {
			Env.Locale_Language = "ru";
		} else {
			Env.Locale_Language = "en";
		}

		WifiDasApp.d("Env.Locale_Language: " + Env.Locale_Language);
		
		// Menu Quick Action
		menuQuickAction = new MenuQuickAction(this);
		
		// Quick-action callbacks run when the user picks an item from the menu button's popup.
		menuQuickAction.setListener(new MenuQuickAction.MenuQuickActionListener() {

			@Override
			public void onAboutClick() {
				// A new About fragment goes into the content area each time; on phones the list
				// panel is hidden so it fills the screen.
				about = new AboutFragment(findViewById(R.id.content));
				FragmentUtil.replaceFragment(about, getSupportFragmentManager());
				if ( CompatibilityUtil.isPhone() ) {
					findViewById(R.id.left).setVisibility(View.GONE);
					findViewById(R.id.content).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAddPlaylistClick() {
				addPlayList();
			}

			@Override
			public void onExitClick() {
				// Cache files are deleted before the Activity finishes and the process is ended,
				// so nothing of this app keeps running.
				FileUtil.deleteCacheFiles();
		        
				Main.this.finish();
		        android.os.Process.killProcess(android.os.Process.myPid());
		        System.exit(0);
			}

			@Override
			public void onPlaylistClick() {
				showPlayList();
			}

			@Override
			public void onSettingsClick() {
				// The settings list takes the left panel, the preview goes into the content area,
				// and all lists and menus beside it are hidden.
				FragmentUtil.showFragment(settingsList, getSupportFragmentManager());
				FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
				FragmentUtil.hideFragment(padList, getSupportFragmentManager());
				FragmentUtil.hideFragment(wifiList, getSupportFragmentManager());
				FragmentUtil.hideFragment(queueList, getSupportFragmentManager());
				FragmentUtil.hideFragment(queueMenu, getSupportFragmentManager());
				FragmentUtil.hideFragment(mainMenu, getSupportFragmentManager());
			}
			
			@Override
			public void onTransClick() {
				showQueueView();
			}
			
		});
		
		// ### Main menu
		// Device List
		padList = new PadList(findViewById(R.id.pad_filelist));
			
		// The device list is the initial source and the only list shown at start.
		Env.MediaSource = Env.MediaSource_Pad;
		// Each fragment is added and then shown or hidden immediately, so later code can rely on
		// isAdded and only toggle visibility.
		FragmentUtil.addFragment(padList, getSupportFragmentManager());
		FragmentUtil.showFragment(padList, getSupportFragmentManager());
		
		// WiFi das File List
		wifiList = new WiFiList(findViewById(R.id.wifi_filelist));
		
		FragmentUtil.addFragment(wifiList, getSupportFragmentManager());
		FragmentUtil.hideFragment(wifiList, getSupportFragmentManager());
		
		// Download Queue List
		queueList = new QueueList(findViewById(R.id.queuelist));
		
		FragmentUtil.addFragment(queueList, getSupportFragmentManager());
		FragmentUtil.hideFragment(queueList, getSupportFragmentManager());
		
		// Play List
		playList = new PlayList(findViewById(R.id.music_playlist));
		
		FragmentUtil.addFragment(playList, getSupportFragmentManager());
		FragmentUtil.hideFragment(playList, getSupportFragmentManager());
		
		// Settings List
		settingsList = new SettingsListFragment(findViewById(R.id.settinglist));
		
		FragmentUtil.addFragment(settingsList, getSupportFragmentManager());
		FragmentUtil.hideFragment(settingsList, getSupportFragmentManager());
		
		// Queue Menu
		queueMenu = new QueueMenu(findViewById(R.id.queue_menu));
		
		FragmentUtil.addFragment(queueMenu, getSupportFragmentManager());
		FragmentUtil.hideFragment(queueMenu, getSupportFragmentManager());
		
		// Main Menu
		mainMenu = new MainMenu(findViewById(R.id.main_menu));
		
		FragmentUtil.addFragment(mainMenu, getSupportFragmentManager());
		FragmentUtil.showFragment(mainMenu, getSupportFragmentManager());
		
		// Edit Menu
		editMenu = new EditMenu(findViewById(R.id.edit_menu));
		
		FragmentUtil.addFragment(editMenu, getSupportFragmentManager());
		FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());
		
		// Target Menu
		targetMenu = new TargetMenu(findViewById(R.id.target_menu));
		
		FragmentUtil.addFragment(targetMenu, getSupportFragmentManager());
		FragmentUtil.hideFragment(targetMenu, getSupportFragmentManager());
		
		// Add Play List
        addplaylistMenu = new AddPlayListMenu(findViewById(R.id.addplaylist_menu));
		
		FragmentUtil.addFragment(addplaylistMenu, getSupportFragmentManager());
		FragmentUtil.hideFragment(addplaylistMenu, getSupportFragmentManager());
		
		// Information Message
		promptedMessage = new PromptedMessage(findViewById(R.id.prompted_message));
		
		FragmentUtil.addFragment(promptedMessage, getSupportFragmentManager());
		FragmentUtil.hideFragment(promptedMessage, getSupportFragmentManager());
		
		// Use the content area for the preview
		preview = new Preview(findViewById(R.id.content));
		FragmentUtil.addFragment(preview, getSupportFragmentManager());
		// On phones the content area starts hidden, so the preview is added but not shown.
		if ( CompatibilityUtil.isPhone() ) {
			FragmentUtil.hideFragment(preview, getSupportFragmentManager());
		}
		
		// Define Transmission List for Environmental Factors
		Env.QueueList = new ArrayList<QueueListItem>();
		// The queue and its finished and failed lists are recreated on every onCreate, which drops
		// any earlier results held in Env.
		Env.QueueList_Finish = new ArrayList<QueueListItem>();
		Env.QueueList_Fail = new ArrayList<QueueListItem>();
		
		connectionStatusView = (ImageView)findViewById(R.id.connection_status);
		connectionStatusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// Devices flagged by CompatibilityUtil.isKindleFire get the wireless settings
				// action; all others get the standard Wi-Fi settings screen.
				if ( CompatibilityUtil.isKindleFire() ) {
					intent = new Intent("android.settings.WIRELESS_SETTINGS");
				} else {
					intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onDestroy() {
		WifiDasApp.d("main onDestroy");
		// The listener is also removed in onPause; this covers the Activity being destroyed
		// through another path.
		WifiDasConnectionManager.instance().removeConnectionListener(connectionListener);
		
		super.onDestroy();
	}
	
	// Check Keyboard (Hard Key) Action
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled as a chain whose order matters: the first matching state wins, starting
		// with full screen, then phone settings detail pages, settings, target picking, edit or
		// add-playlist mode, playlist, About, a hidden list panel, subfolders, the queue, and
		// finally the home screen. Back always returns true; other keys go to the base class.
		LinearLayout list = (LinearLayout) findViewById(R.id.left);
		
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			WifiDasApp.d("---- Key Back Click ----");
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
			boolean isPhone = CompatibilityUtil.isPhone();
			
			if ( isFullScreen() ) {
				switchFullscreenStatus();
			} else if ( isPhone && ( f instanceof SettingsSlideshowFragment ) ) {
				hideContentForPhone();
				FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
			} else if ( isPhone && ( f instanceof SettingsWifiNetworksFragment ) ) {
				hideContentForPhone();
				FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
			} else if ( isPhone && ( f instanceof SettingsStatusFragment ) ) {
				hideContentForPhone();
				FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
			} else if ( isPhone && ( f instanceof SettingsSystemFragment ) ) {
				hideContentForPhone();
				FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
			} else if ( isPhone && ( f instanceof SettingsNetworkFragment ) ) {
				hideContentForPhone();
				FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
			} else if ( isPhone && ( f instanceof SettingsSecurityFragment ) ) {
				hideContentForPhone();
				FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
			} else if ( settingsList.isShow() ) {
				FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
				FragmentUtil.hideFragment(settingsList, getSupportFragmentManager());
				
				if (WifiDasConnectionManager.instance().isConnect()) {
					if (Env.MediaSource == Env.MediaSource_Wifi) {
						FragmentUtil.showFragment(wifiList, getSupportFragmentManager());
						Env.MediaSource = Env.MediaSource_Wifi;
					} else {
						FragmentUtil.showFragment(padList, getSupportFragmentManager());
						Env.MediaSource = Env.MediaSource_Pad;
					}
				} else {
					FragmentUtil.showFragment(padList, getSupportFragmentManager());
					Env.MediaSource = Env.MediaSource_Pad;
				}
				FragmentUtil.showFragment(mainMenu, getSupportFragmentManager());
			} else if (Env.isSelectMode) {
				// Back during target picking behaves like the Cancel button.
				View vv = findViewById(R.id.btn_Cancel);
				button_Go(vv);
			} else if (Env.isEditMode || Env.isAddPlayListMode) {
				showMainMenu();
				
			} else if (!playList.isHidden()) {
				if (Env.MediaSource == Env.MediaSource_Wifi) {
					FragmentUtil.showFragment(wifiList, getSupportFragmentManager());
					Env.MediaSource = Env.MediaSource_Wifi;
				} else {
					FragmentUtil.showFragment(padList, getSupportFragmentManager());
					Env.MediaSource = Env.MediaSource_Pad;
				}
				FragmentUtil.showFragment(mainMenu, getSupportFragmentManager());
				FragmentUtil.hideFragment(playList, getSupportFragmentManager());
			} else if ( f instanceof AboutFragment ) {
				// The About page first steps back through its own history and only leaves when
				// there is none.
				if (about.aboutContent.canGoBack()) {
					about.aboutContent.goBack();
				} else {
					goMainPage();
				}
			} else if ( list.getVisibility() == View.GONE ) {
				// When press back and visibility of list is visible, default action is back to Android Home Screen.
				// When press back and visibility of list is gone, we need to back to main page.
				goMainPage();
			} else if ( (Env.MediaSource == Env.MediaSource_Pad) && !padList.inRoot() && !padList.inHome() &&
					playList.isHidden() ) {
		    		
				goToParentDir();
		    } else if ( (Env.MediaSource == Env.MediaSource_Wifi) && !wifiList.inRoot() ) {
				WifiDasApp.d("Go Back to Parent Folder.");
				goToParentDir();
		    } else if ( queueList.isShow() ) {
		    	// Leaving the queue replays the button of the source saved on entry, using the
		    	// device when disconnected, then shows that list and the main menu and hides the
		    	// queue.
		    	if ( WifiDasConnectionManager.instance().isConnect() ) {
		    		if ( Env.SaveMediaSource == Env.MediaSource_Wifi ) {
			    		View vv = findViewById(R.id.btn_wifi);
			    		button_Go(vv);
			    		FragmentUtil.showFragment(wifiList, getSupportFragmentManager());
			    		Env.MediaSource = Env.MediaSource_Wifi;
				    } else {
				    	View vv = findViewById(R.id.btn_device);
				    	button_Go(vv);
				    	FragmentUtil.showFragment(padList, getSupportFragmentManager());
				    	Env.MediaSource = Env.MediaSource_Pad;
				    }
		    	} else {
		    		View vv = findViewById(R.id.btn_device);
		    		button_Go(vv);
		    		FragmentUtil.showFragment(padList, getSupportFragmentManager());
		    		Env.MediaSource = Env.MediaSource_Pad;
		    	}
		    	FragmentUtil.hideFragment(queueList, getSupportFragmentManager());
		    	FragmentUtil.hideFragment(queueMenu, getSupportFragmentManager());
		    	FragmentUtil.showFragment(mainMenu, getSupportFragmentManager());
			} else {
		        // Sends the user to the home screen instead of finishing, so the Activity and any
		        // running transfer stay alive.
		        Intent intent = new Intent(Intent.ACTION_MAIN);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.addCategory(Intent.CATEGORY_HOME);
		        startActivity(intent);
		    }
		} else {
			if ( keyCode == KeyEvent.KEYCODE_MENU ) {
				WifiDasApp.d("---- Menu Back Click ----");
				
				// The menu key only toggles the quick-action popup at the first level of the main
				// menu with the list panel visible.
				if ( mainMenu.isShow() && (list.getVisibility() == View.VISIBLE) ) { // in current only support menu key control in first level of main menu
					menuQuickAction.switchDisplay(mainMenu.getMenuButton());
				}
			}
			return super.onKeyDown(keyCode, event);
		}        
		return true;
	}

	@Override
	protected void onPause() {
		WifiDasApp.d("main onPause");
		
		super.onPause();
		
		// Stops the three-second check and detaches from the connection manager so no callbacks
		// reach the paused Activity.
		if ( checkConnectionTimer != null ) {
			checkConnectionTimer.cancel();
			checkConnectionTimer = null;
		}
		
		WifiDasConnectionManager.instance().removeConnectionListener(connectionListener);
		// Asks the connection manager to reset its notification state, so the state is fresh when
		// onResume attaches the listener again.
		WifiDasConnectionManager.instance().resetNotify();
        
		// The connection dialog is dismissed and cleared so a new one is built next time.
		if (connectionAlertDialog != null) {
			connectionAlertDialog.dismiss();
			connectionAlertDialog = null;
		}
        
        if ( firmwareCheckAlert != null ) {
        	firmwareCheckAlert.dismiss();
        }
	}

	@Override
	protected void onRestart() {
		WifiDasApp.v("Main Activity Restart.");
		
		super.onRestart();
	}

	@Override
	public void onResume() {
		WifiDasApp.v("Main Activity Resume.");
		
		// The listener is attached again on each resume, pairing with its removal in onPause.
		WifiDasConnectionManager.instance().addConnectionListener(connectionListener);
		// Cleared on every resume so the date and time handling runs again.
		Env.isSetDatetime = false;
		
		if ( CompatibilityUtil.isTablet() ) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Start a timer for checking the connection
		checkConnectionTimer = new Timer();
		// Runs doCheck on the timer's own thread right away and then every 3000 ms until onPause
		// cancels it; results come back through connectionListener.
		checkConnectionTimer.schedule(
			new TimerTask() {
				@Override
				public void run() {
					WifiDasConnectionManager.instance().doCheck();
				}
			}, new Date(System.currentTimeMillis()),
			3 * 1000);
		
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		WifiDasApp.v("Main Activity Start.");
		
		super.onStart();
	}
	
	/**
	 * Shows the list for the current source, hides the other one, and reloads it at its current
	 * path after a create, delete or rename.
	 */
	private void reloadFileList() {
		if (Env.MediaSource == Env.MediaSource_Pad) {
    		FragmentUtil.hideFragment(wifiList, getSupportFragmentManager());
			FragmentUtil.showFragment(padList, getSupportFragmentManager());
			padList.getFileDir(Env.PadCurrentPath);
    	} else {
    		FragmentUtil.hideFragment(padList, getSupportFragmentManager());
			FragmentUtil.showFragment(wifiList, getSupportFragmentManager());
			wifiList.getXML(Env.WiFiCurrentPath);
    	}
	}
	
	/**
	 * Applies the full-screen flag to the window and layout and tells a player in the content area
	 * about it. Entering full screen lets the sensor pick the orientation; leaving it restores the
	 * orientation that suits the current page and device.
	 */
	public void setToFullScreen (boolean setToFullScreen) {
		this.isFullscreen = setToFullScreen;
		
		if (setToFullScreen) {
			
			// In full screen the sensor picks the orientation on all devices.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			
			// Hide status bar.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			
			if ( CompatibilityUtil.isTablet() ) {
				findViewById(R.id.top).setVisibility(View.GONE);
				findViewById(R.id.left).setVisibility(View.GONE);
				LinearLayout l = (LinearLayout) findViewById(R.id.body);
				l.setBackgroundDrawable(null);
				// Tablets also lose the background and padding so the content area fills the
				// screen.
				l.setPadding(0, 0, 0, 0);
			}
		} else {
			
			// Show status bar.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			if ( CompatibilityUtil.isPhone() ) {
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
				
				if ( f instanceof MultiMediaPlayer) {
					MultiMediaPlayer mmp = (MultiMediaPlayer) f;
					
					// On phones a video keeps landscape after leaving full screen, other media
					// follow the sensor, and any other page returns to portrait.
					if (mmp.getCurrentMediaType() == MediaUtil.mediaType_Video) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				
				findViewById(R.id.top).setVisibility(View.VISIBLE);
				findViewById(R.id.left).setVisibility(View.VISIBLE);
				
				LinearLayout l = (LinearLayout) findViewById(R.id.body);
				l.setBackgroundResource(R.drawable.background);
				// Restores the tablet frame: padding of 0, 25, 15 and 0 pixels for left, top,
				// right and bottom.
				l.setPadding(0, 25, 15, 0);
			}
		}
		
		// Looked up again after the changes so the player fitting its layout is whatever fragment
		// is in the content area now.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
		if ( f instanceof MultiMediaPlayer ) {
			((MultiMediaPlayer) f).setFullScreenLayout(setToFullScreen);
		} 
	}
	
	/**
	 * Phone layout only, the reverse of hideContentForPhone: the content area fills the screen.
	 */
	public void showContentForPhone() {
		if ( CompatibilityUtil.isPhone() ) {
			findViewById(R.id.left).setVisibility(View.GONE);
			findViewById(R.id.top).setVisibility(View.GONE);
			findViewById(R.id.content).setVisibility(View.VISIBLE);
		}
	}
	
	// ### Show Select Menu
	private void showMainMenu() {
		// Returns the left panel to the main menu from edit or add-playlist mode; the
		// add-if-missing check keeps it safe to call before the menu was ever attached.
		FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());
		FragmentUtil.hideFragment(addplaylistMenu, getSupportFragmentManager());
		
		if ( mainMenu.isAdded() ) {
			FragmentUtil.showFragment(mainMenu, getSupportFragmentManager());
		} else {
			FragmentUtil.addFragment(mainMenu, getSupportFragmentManager());
		}
		
		// Both flags are cleared before the reload so the list comes back in plain browse mode.
		Env.isEditMode = false;
		Env.isAddPlayListMode = false;
		
		if ( Env.MediaSource == Env.MediaSource_Pad ) {
			padList.getFileDir(Env.PadCurrentPath);
		} else {
			wifiList.getXML(Env.WiFiCurrentPath);
        }
	}
	
	/**
	 * Posts a status-bar notification that reopens this Activity when tapped.
	 */
	public void showNotification() {
		NotificationManager barManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Notification barMsg = new Notification(R.drawable.icon, getString(R.string.app_name), System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this,0,new Intent(this, Main.class),PendingIntent.FLAG_UPDATE_CURRENT);
		barMsg.setLatestEventInfo(this, getString(R.string.app_name), "Corvala", contentIntent);
		// Always posts with id 0, so a new call replaces the earlier notification instead of
		// adding one.
		barManager.notify(0, barMsg);
	}
	
	/**
	 * Playlist contents are refreshed first, then the playlist takes the left panel and the
	 * preview takes the content area while the file lists and menus are hidden.
	 */
	public void showPlayList() {
		WifiDasApp.d("Show Play List");
		
		playList.initPlayList();
		
		FragmentUtil.showFragment(playList, getSupportFragmentManager());
		FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
		
		FragmentUtil.hideFragment(padList, getSupportFragmentManager());
		FragmentUtil.hideFragment(wifiList, getSupportFragmentManager());
		
		FragmentUtil.hideFragment(promptedMessage, getSupportFragmentManager());
		FragmentUtil.hideFragment(mainMenu, getSupportFragmentManager());
		FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());
		FragmentUtil.hideFragment(targetMenu, getSupportFragmentManager());
	}
	
	/**
	 * Shows the queue list and menu in place of the file lists and main or edit menus, then
	 * filters the list to items with the given status.
	 */
	private void showQueueList(int itemStatus) {
		FragmentUtil.hideFragment(padList, getSupportFragmentManager());
		FragmentUtil.hideFragment(wifiList, getSupportFragmentManager());
		
		if ( queueList.isAdded() ) {
			FragmentUtil.showFragment(queueList, getSupportFragmentManager());
        } else {
        	FragmentUtil.addFragment(queueList, getSupportFragmentManager());
        }
		
		FragmentUtil.hideFragment(mainMenu, getSupportFragmentManager());
		FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());
		
		if ( queueMenu.isAdded() ) {
			FragmentUtil.showFragment(queueMenu, getSupportFragmentManager());
        } else {
        	FragmentUtil.addFragment(queueMenu, getSupportFragmentManager());
        }
		
		queueList.showDownloadQueue(itemStatus);
	}
	
	public void showQueueView() {
		WifiDasApp.d("Show Queue List");
		
		// The previous source is saved only on the first entry, so opening the queue again while
		// in it keeps the source Back should return to.
		if (Env.MediaSource != Env.MediaSource_Queue) {
			Env.SaveMediaSource = Env.MediaSource;
			Env.MediaSource = Env.MediaSource_Queue;
			showQueueList(QueueListItem.STATUS_DOING);
		}
		    
		FragmentUtil.hideFragment(promptedMessage, getSupportFragmentManager());
		
		FragmentUtil.hideFragment(mainMenu, getSupportFragmentManager());
		FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());
		FragmentUtil.hideFragment(targetMenu, getSupportFragmentManager());
		
		queueMenu.buttonTransmissionClicked();
		showQueueList(QueueListItem.STATUS_DOING);
	}
	
	// start Thread for transmission task
	public synchronized void startTransmission() {
		// Synchronized so two callers cannot both see no worker and start two; while a worker is
		// alive this does nothing and the worker picks up new items itself.
		if (Env.transmissionThread == null) {
			Env.transmissionThread = new Thread(new transmissionFile());
			Env.transmissionThread.start();				
			// Priority is lowered after start, so the thread may already have begun running at
			// normal priority.
			Env.transmissionThread.setPriority(Thread.MIN_PRIORITY);
		}
	}
	
	// ###### On Switch FullScreen ######
	public void switchFullscreenStatus () {
		
		// Flips between the two states using the flag kept by setToFullScreen.
		if ( !isFullscreen ) {
			setToFullScreen(true);
		} else {
			setToFullScreen(false);
		}
	}
	
	// Transmission Thread Class
	public class transmissionFile implements Runnable {
		/**
		 * Always takes the head of the queue, transfers it synchronously, and moves it to the
		 * finished or failed list, so items run one at a time in the order they were queued.
		 */
		public void run() {
			QueueListItem qItem;
			while ( Env.QueueList.size() > 0 ) {
				// The item is removed only after its transfer ends, so the queue view shows it as
				// current while it runs.
				qItem = Env.QueueList.get(0);
				currectTransmissionFileName = qItem.Name;
				currectTransmissionType = qItem.Type;
				boolean status;
				
				if (qItem.Type == QueueListItem.TYPE_DOWNLOAD) {
					status = NetUtil.downloadFile(qItem);
					// A download counts as finished only if the transfer reports success and the
					// saved file's length equals the listed size, e.g. a size of 1048576.0 against
					// a 1048576-byte file; any mismatch marks it failed.
					if (status && qItem.Size == new File(qItem.TargetPath).length()) {
						Env.QueueList.remove(qItem);
						qItem.Status = QueueListItem.STATUS_FINISH;
						Env.QueueList_Finish.add(qItem);
					} else {
						Env.QueueList.remove(qItem);
						qItem.Status = QueueListItem.STATUS_FAIL;
						Env.QueueList_Fail.add(qItem);
					}
				} else {
					status = NetUtil.uploadFile(qItem);
					if (status) {
						Env.QueueList.remove(qItem);
						qItem.Status = QueueListItem.STATUS_FINISH;
						Env.QueueList_Finish.add(qItem);
					} else {
						Env.QueueList.remove(qItem);
						qItem.Status = QueueListItem.STATUS_FAIL;
						Env.QueueList_Fail.add(qItem);
					}
				}
				if (currectTransmissionType == QueueListItem.TYPE_DOWNLOAD) {
					if (qItem.Status == QueueListItem.STATUS_FINISH) {
						currectTransmissionStatus = context.getString(R.string.download_finish);
					} else {
						currectTransmissionStatus = context.getString(R.string.download_fail);
					}
				} else {
					if (qItem.Status == QueueListItem.STATUS_FINISH) {
						currectTransmissionStatus = context.getString(R.string.upload_finish);
					} else {
						currectTransmissionStatus = context.getString(R.string.upload_fail);
					}
				}
				// The message is built on the worker thread and the toast is posted to uiHandler,
				// since toasts have to be shown from the main thread.
				final String msg = currectTransmissionFileName + " " + currectTransmissionStatus;
				uiHandler.post(
					new Runnable(){
						public void run() {
							// Prompt toast message to user.
							Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
						}
					}
				);
			}
			// Cleared when the queue is empty so the next startTransmission can start a new
			// worker; items queued while this one was ending get that new worker here.
			Env.transmissionThread = null;			
			if ( Env.QueueList.size() > 0 ) {
				startTransmission();
			}
		}
	}
	
	// Creates a new folder with the entered name
	private class InputListener implements InputDialog.InputDialogListener {
		@Override
		public void onCancelClick(DialogInterface dialog, String text) {}

		@Override
		public void onOkClick(DialogInterface dialog, String text) {
			// A null or blank name is rejected before anything is created, using the same
			// permission alert as a failure.
			if ( (text == null) || text.trim().equals("") ) {
				MsgUtil.alert(context, getString(R.string.alert_permission_denied));
				return;
			}
			
			try {
				// The folder is created in the current path of the active source; success reloads
				// the list and the menu is restored either way.
				FileManagerFactory.getManager().create(Env.getCurrentPath(), text);
				reloadFileList();
			} catch (Exception e) {
				WifiDasApp.printStackTrace("create folder fail.", e);
				MsgUtil.alert(context, getString(R.string.alert_permission_denied));
			} finally {
				showMainMenu();
			}
		}
	}
	
	/**
	 * Callbacks may arrive on the connection manager's threads, so each one posts its UI work to
	 * uiHandler.
	 */
	private WifiDasConnectionManager.ConnectionListener connectionListener = new WifiDasConnectionManager.ConnectionListener() {
		@Override
		public void onConnected() {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					connectionStatusView.setImageResource(R.drawable.connect);
					// Runs after fireConnected has set the state, so the version can be read; the
					// request itself runs off the UI thread.
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							return NetUtil.getFirmwareVersion();
						}

						@Override
						protected void onPostExecute(String version) {
							// Compares the trimmed reply with Env.WiFi_Now_FirmwareVersion as
							// strings, character by character, e.g. "2.1" before "2.3" shows the
							// update alert; a null reply shows nothing.
							if ( version != null && version.trim().compareTo(Env.WiFi_Now_FirmwareVersion) < 0 ) {
								firmwareCheckAlert = new FirmwareVersionAlertDialog(context, Env.WiFi_Now_Show_FirmwareVersion);
								firmwareCheckAlert.show();
							}
						}
					}.execute();
				}
			});
		}

		@Override
		public void onDisconnected() {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					connectionStatusView.setImageResource(R.drawable.disconnect);
					// If the Wi-Fi list was being browsed, the device button is replayed to switch
					// sources and both drive paths return to the top "/".
					if ( Env.MediaSource == Env.MediaSource_Wifi && wifiList.isShow() ) {
						View vv = findViewById(R.id.btn_device);
						button_Go(vv);
						Env.UploadTarget = "/";
						Env.WiFiCurrentPath = "/";
					}
				}
			});
		}

		@Override
		public void onLowBattery() {
			uiHandler.post(new Runnable() {
				public void run() {
					// The alert is posted from a background event, so a failure to show it is
					// logged instead of crashing the main thread.
					try {
						MsgUtil.alert(context, context.getString(R.string.dialog_low_battery_title));
					} catch (Exception e) {
						WifiDasApp.printStackTrace(e);
					}
				}
			});
		}

	};
}
