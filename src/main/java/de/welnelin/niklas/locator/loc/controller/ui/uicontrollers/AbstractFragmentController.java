/*
 * Base of all UI controllers: a DialogFragment that inflates a given layout and takes the hosting
 * LocatorController on attach. On the first onStart after setStartCalled(true) it runs view setup
 * once and then loads data. Controllers can hold inner child fragments. Loading runs the
 * controller's own step before its inner ones, while writing edits back runs the inner ones first,
 * and both skip inner controllers whose views are not set up. The updateInProgress flag is raised
 * during either pass so that updateData(), which widget listeners call, does nothing while a pass
 * runs.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.ProgressController;
import de.welnelin.niklas.locator.loc.model.LinkedContacts;
import de.welnelin.niklas.locator.loc.model.holder.IDHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.Identifiable;
import de.welnelin.niklas.locator.loc.model.interfaces.Imageable;
import de.welnelin.niklas.locator.loc.model.interfaces.RemoteInformationable;
import de.welnelin.niklas.locator.loc.model.interfaces.SendInformationable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import java.lang.reflect.Field;
import java.util.UUID;

public abstract class AbstractFragmentController extends DialogFragment implements Identifiable {
	
	private final IDHolder idHolder;
	
	@Override
	public UUID getID() {
		return idHolder.getID();
	}
	
	/**
	 * One-shot trigger: onStart sets up views only when this is true and then resets it, so a
	 * later stop and start does not set them up again.
	 */
	private boolean startCalled;
	
	public void setStartCalled(boolean startCalled) {
		this.startCalled = startCalled;
	}
	
	/**
	 * Becomes true after the first view setup and is not reset in this class; parents and dialogs
	 * check it before cascading into this controller.
	 */
	private boolean viewsInitialized;
	
	public synchronized boolean areViewsInitialized() {
		return viewsInitialized;
	}
	
	/**
	 * True while either data pass runs; inner controllers read it through isUpdateInProgress().
	 */
	private boolean updateInProgress;
	
	protected boolean isUpdateInProgress() {
		return updateInProgress;
	}

	public void setUpdateInProgress(boolean updateInProgress) {
		this.updateInProgress = updateInProgress;
	}
	
	private LocatorController locatorController;

	public LocatorController getLocatorController() {
		return locatorController;
	}

	public void setLocatorController(LocatorController locatorController) {
		this.locatorController = locatorController;
	}

	private final int layoutID;
	
	/**
	 * Inner controllers in the order they were added; both data passes iterate them in this order.
	 */
	private final ReplacingListOrderedSet<AbstractInnerFragmentController> innerFragments;
	
	/**
	 * Verhindert, dass der OnGlobalLayoutListener updateData() mehr als einmal aufruft.
	 */
	private boolean globalLayoutListenerCalled;
	
	protected AbstractFragmentController(int pLayoutID) {
		
		idHolder = new IDHolder();
		layoutID = pLayoutID;
		innerFragments = new ReplacingListOrderedSet<AbstractInnerFragmentController>();
		
		// Embedded by default; a subclass that wants a dialog switches this after calling this
		// constructor.
		setShowsDialog(false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
		// The cast throws ClassCastException if the host activity is not a LocatorController.
		locatorController = (LocatorController) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(layoutID, container, false);
		
		return view;
	}
	
	@Override
    public void onStart() {
    	
    	super.onStart();
    	
    	if(startCalled) {
    		startCalled = false;
    		initializeViews();
    		// Set before loading so that cascades during the first load already treat this
    		// controller as ready.
    		viewsInitialized = true;
    		requestDataFromModel();
    	}
    }
    
	/**
	 * This method initializes this fragment. It is called once in onStart() after setStartCalled(true).
	 */
    protected void initializeViews() {
    	
    	performInitializeViews();
    }
    
    protected void performInitializeViews() {}
    
    protected void addInnerFragment(Integer containerFrameID, AbstractInnerFragmentController innerFragment) {
    	
    	addInnerFragment(containerFrameID, innerFragment, false);
    }
    
    
    protected void addInnerFragment(Integer containerFrameID, AbstractInnerFragmentController innerFragment, boolean replaceExistingOne) {
    
    	// Lets the inner controller's own onStart run its view setup and first load.
    	innerFragment.setStartCalled(true);
    	
    	addFragmentToContainerFrame(containerFrameID, innerFragment, replaceExistingOne);
    	
    	if(replaceExistingOne) {
    		
    		// With replacement the list keeps only the new controller, so only it takes part in
    		// later data passes.
    		innerFragments.clear();
    	} 
    	
    	innerFragments.add(innerFragment);
    }
    
    /** 
     * This method adds the given fragment to the given frame that shows it.
     * @param containerFrameID
     * @param fragment
     */ 
    protected void addFragmentToContainerFrame(int containerFrameID, Fragment fragment) {
    	addFragmentToContainerFrame(containerFrameID, fragment, false);
    }
    
    /** 
     * This method adds the given fragment to the given frame that shows it.
     * @param containerFrameID
     * @param fragment
     */ 
    protected void addFragmentToContainerFrame(int containerFrameID, Fragment fragment, boolean replaceExistingOne) {
    	
    	FragmentManager childFragmentManager = getChildFragmentManager();
        
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();

        if(replaceExistingOne) {
            fragmentTransaction.replace(containerFrameID, fragment);
        } else {
            fragmentTransaction.add(containerFrameID, fragment);
        }
        
        // Does not throw if the activity state has already been saved.
        fragmentTransaction.commitAllowingStateLoss();
        
        //Transaktion sofort ausfuehren
        childFragmentManager.executePendingTransactions();
    }
    
    public void requestDataFromModel() {
    	
    	updateInProgress = true;
    	
    	// Asks the activity to select the active group before this controller loads its own data;
    	// subclasses may override this step.
    	setUpSelectActiveGroup();
    	
    	performRequestDataFromModel();
        
        // Inner controllers load after the own step, so they see whatever that step prepared.
        for(AbstractInnerFragmentController innerFragment : innerFragments) {
            if(innerFragment.areViewsInitialized()) {
                innerFragment.requestDataFromModel();
            }
        }
        
        updateInProgress = false;
    }

	protected void setUpSelectActiveGroup() {
	    getLocatorController().requestSelectActiveGroup();
    }
    
    public void performRequestDataFromModel() {}
    
    /**
     * this method must be called from all ui controllers which can change datas of the model, before the data is requested from the model.
     */
    public void refreshModelWithRemainingDataChanges() {
    	
    	updateInProgress = true;
    	
    	// Reverse of the load order: inner controllers write back first, then this controller.
    	for(AbstractInnerFragmentController innerFragment : innerFragments) {
    		if(innerFragment.areViewsInitialized()) {
    			innerFragment.refreshModelWithRemainingDataChanges();
    		}
        }
    	
    	performRefreshModelWithRemainingDataChanges();
    	
    	updateInProgress = false;
    }
    
    public void performRefreshModelWithRemainingDataChanges() {}
    
    public synchronized void updateData() {
    	// Skipped during a pass, because filling widgets during a load can fire their listeners,
    	// which would otherwise start a nested write-back and reload. Outside a pass, edits reach
    	// the model before data is read back, so the reload does not wipe anything entered.
    	if(!updateInProgress) {
    		refreshModelWithRemainingDataChanges();
    		requestDataFromModel();
    	}
    }
    
    @Override
	public void onDetach() {
		
    	// Lets the layout listener trigger updateData again after the next attach.
    	globalLayoutListenerCalled = false;
    	
		//mChildFragmentManager vor dem Detach per Reflection auf null setzen
		try {
			// With the field cleared, getChildFragmentManager() builds a fresh manager on the next
			// attach; a missing or inaccessible field is only logged and detaching continues.
			Field mChildFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			mChildFragmentManager.setAccessible(true);
			mChildFragmentManager.set(this, null);
		} catch(NoSuchFieldException e) {
			Log.e(getClass().getName(), "Fehler beim Setzen von mChildFragmentManager auf null", e);
		} catch(IllegalAccessException e) {
			Log.e(getClass().getName(), "Fehler beim Setzen von mChildFragmentManager auf null", e);
		}
		
		super.onDetach();
	}
    
    protected void setListenerForUpdateData(EditText editText) {
    	editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	updateData();
            	// Returning true marks the editor action as handled.
            	return true;
			}
		});
    }
    
    protected void setListenerForUpdateData(Spinner spinner) {
    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Both callbacks update, so losing the selection also writes back.
				updateData();
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				updateData();
			}
		});
    }
    
    protected void setListenerForUpdateData(CheckBox checkBox) {
    	checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateData();
			}
		});
    }
    
    protected void setListenerForUpdateData(Switch switchh) {
    	switchh.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateData();
			}
		});
    }
    
    protected void setThumbnailOnClickListener(ImageButton thumbnail, final Imageable imageable) {
    	thumbnail.setOnClickListener(new ImageButton.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showHighResolutionPhoto(imageable);
			}
		});
    }
    
    protected void showHighResolutionPhoto(Imageable imageable) {
    	
    	// Without a high-resolution URI only a short toast appears; otherwise the progress screen
    	// is asked to show the photo.
    	if(imageable.getImageHighResolutionUri() == null){
    		AndroidUtils.showLocatorToast(getLocatorController(), LocalizedStrings.getLocalizedString(R.string.AbstractFragmentController_3), Toast.LENGTH_SHORT);
    	} else {
    		getLocatorController().showProgress(LocalizedStrings.getLocalizedString(R.string.AbstractFragmentController_4), ProgressController.ProgressActionToPerform.SHOW_HIGHRESOLUTIONPHOTO, imageable);
    	}
    }
    
    protected void setThumbnailOnLongClickListener(ImageButton thumbnail, final Imageable imageable) {
    	thumbnail.setOnLongClickListener(new ImageButton.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				getLocatorController().showImageActionChooser(imageable);
				// Returning true consumes the long press, so the click listener does not fire as
				// well.
				return true;
			}
		});
    }
    
    protected void setShowSendStatusOnClickListener(Button showSendStatus, final SendInformationable sendInformationable) {
    	showSendStatus.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The packages are read at click time, not when the listener is set.
				getLocatorController().showSendStatus(sendInformationable.getLastRemoteSendPackages());
			}
		});
    }
    
    protected void addViewOnGlobalLayoutListener() {
    
		// getView() must not be null, so call this after onCreateView. The listener stays
		// registered, and only the first layout pass after attach calls updateData.
		getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	
			@Override
			public void onGlobalLayout() {
				
				if(!globalLayoutListenerCalled) {
					updateData();
				}
				globalLayoutListenerCalled = true;
			}
		});
	}
    
    protected void scrollToView(final ScrollView scrollView, final View viewToScrollTo) {
    	
    	// The 500 ms delay lets layout settle first; getBottom() is measured in the coordinates of
    	// the target's parent.
    	scrollView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, viewToScrollTo.getBottom());
			}
		}, 500);
    }
    
    protected static void setSendEnabledStateDependOnLinkedContacts(LinkedContacts linkedContacts, Button send) {
    	// Send is enabled only when at least one connection is linked.
    	if(linkedContacts.getConnectionDatas().isEmpty()) {
			send.setEnabled(false);
		} else {
			send.setEnabled(true);
			
		}
    }
    
    protected static void setSendStatusVisibility(SendInformationable sendInformationable, Button showSendStatus) {
    	// Hidden with GONE, so it takes no space, when nothing has been sent yet.
    	if(sendInformationable.getLastRemoteSendPackages().isEmpty()) {
			showSendStatus.setVisibility(Button.GONE);
		} else {
			showSendStatus.setVisibility(Button.VISIBLE);
		}
    }
    
    protected void setStandardRemoteInformationVisibility(RemoteInformationable remoteInformationable, TextView subcaption, FrameLayout standardRemoteInformationFrame) {
    	// Exactly one of the two views is shown: the remote frame when the item is remote relative
    	// to the device's own connection data, the subcaption otherwise.
    	if(remoteInformationable.isRemote(getLocatorController().getModel().getOwnConnectionData())) {
    		subcaption.setVisibility(TextView.GONE);
    		standardRemoteInformationFrame.setVisibility(View.VISIBLE);
    	} else {
    		subcaption.setVisibility(TextView.VISIBLE);
    		standardRemoteInformationFrame.setVisibility(View.GONE);
    	}
    }
    
    //Summe der gemessenen Hoehen aller Eintraege plus 3dp Abstand je Eintrag
    protected void updateListViewHeightBasedOnDataItemsHeights(ListView listView) {
    	
    	int dataItemsListHeight = 0;
    	
    	// An adapter with no items gives a height of 0.
    	for(int dataItemIndex = 0; dataItemIndex < listView.getAdapter().getCount(); dataItemIndex++) {
    		
    		// A null convertView makes the adapter build a fresh row that is not attached to the
    		// list.
    		View listItem = listView.getAdapter().getView(dataItemIndex, null, listView);
    		// 0, 0 are UNSPECIFIED specs, so each row reports its natural size; if 3 dp is 6 px,
    		// three rows of 100 px give 3 x (100 + 6) = 318 px.
    		listItem.measure(0, 0);
    		dataItemsListHeight += listItem.getMeasuredHeight();
    		dataItemsListHeight += AndroidUtils.convertDPsToPixels(getLocatorController().getResources(), 3);
    	}
    	
    	setAbstractListViewHeight(listView, dataItemsListHeight);
	}
    
    protected static void setAbstractListViewHeight(AbsListView abstractListView, int heightToSet) {
    	// The list must already have layout params, that is, it must have been inflated into a
    	// parent.
    	ViewGroup.LayoutParams layoutParams = abstractListView.getLayoutParams();
    	layoutParams.height = heightToSet;
    	abstractListView.setLayoutParams(layoutParams);
    	abstractListView.requestLayout();
    }
    
    protected static void setViewExpandedDependOnExpanded(boolean expanded, View expandableView) {
    	if(expanded) {
			expandableView.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the collapsed view takes no space.
			expandableView.setVisibility(View.GONE);
		}
    }
    
}
