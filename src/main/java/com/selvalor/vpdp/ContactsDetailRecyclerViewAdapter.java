/*
 * Drives the contact detail list, where each row's type value picks one of four row kinds: a
 * header with the name and a photo or initial, a phone number row with a favorite star, a
 * conversation-history link, and a delete action. Any other type value is shown as a phone row.
 * The click handlers read and change state shared through the MyApplication object: the selected
 * contact id, the detail rows, the full and starred contact lists, and the contacts adapter and
 * fragment. Starring or unstarring a number updates both contact lists, saves the starred numbers
 * as a colon-joined preference string and refreshes the contacts screen. Deleting goes through a
 * confirmation dialog that clears the contact from those lists, removes it from the device
 * contacts and closes the screen. The class also serves the item-touch callbacks for moving and
 * swiping rows, and helpers that load contact photos and crop bitmaps to circles.
 */
package com.selvalor.vpdp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over mItems that also receives the move and swipe callbacks through
 * ContactsDetailItemTouchHelperAdapter.
 */
public class ContactsDetailRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContactsDetailItemTouchHelperAdapter {

@SuppressWarnings("unused,UnnecessaryLocalVariable,ConstantConditions")
private static final String TAG = ContactsDetailRecyclerViewAdapter.class.getSimpleName();

private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

/**
 * Application object looked up in the constructor; the star, transcript and delete handlers read
 * and change its shared contact lists through it.
 */
public  MyApplication myApp = null;
/**
 * Preference file named "preferences", where both star toggling and deletion write
 * V1_FAVORITES_STR.
 */
private SharedPreferences sharedPref = null;
public  List<ContactsDetailListItems> mItems = new ArrayList<>();
public  ContactsDetailFragment.OnListFragmentInteractionListener mListener = null;
public  OnStartDragListener mDragStartListener;

/**
 * A null list leaves mItems as the empty list created above, so getItemCount then returns 0.
 */
public ContactsDetailRecyclerViewAdapter(List<ContactsDetailListItems> items, ContactsDetailFragment.OnListFragmentInteractionListener listener, OnStartDragListener dragListener) {
	if(items != null){
		// The caller's list is kept, not copied: the detail screen refills it in place and then
		// notifies, so the rows bound are the rows the view types were taken from.
		this.mItems = items;
	}
	mListener = listener;
	mDragStartListener = dragListener;
	myApp = null;
	sharedPref = null;


	// myApp and sharedPref are set only when a MainActivity instance exists; otherwise the
	// constructor returns with both null, and the handlers that read them depend on this step
	// having run.
	MainActivity mainActivity = MainActivity.instance();
	if (mainActivity == null) return;
	myApp = (MyApplication) mainActivity.getApplicationContext();
	sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

	Log.cwd(this.TAG, "20210812 01 size: "+myApp.contactsDetailListItemsArrayList.size());
	Log.cwd(this.TAG, "20210812 01 size: "+mItems.size());
}


/**
 * Holds the header row views: the name text, the contact picture and the initial letter drawn over
 * the placeholder picture.
 */
public  class ViewHolder1 extends RecyclerView.ViewHolder {
	public final View mView;
	public SettingsListItems mItem;
	public final AppCompatImageView     mImageViewContactPic;
	public final AppCompatTextView      mTextViewNameNumber;
	public final AppCompatTextView      mTextViewNameAbbreviation;

	public ViewHolder1(View view) {
		super(view);
		mView = view;
		mTextViewNameNumber       = view.findViewById(R.id.contacts_detail_name_number);
		mImageViewContactPic      = view.findViewById(R.id.contacts_detail_contact_pic);
		mTextViewNameAbbreviation = view.findViewById(R.id.contacts_detail_phone_name_abbreviation);
	}
}

/**
 * Holds a phone row; mItem is set at bind time and is the object the star, tap and long-press
 * handlers read.
 */
public  class ViewHolder2 extends RecyclerView.ViewHolder {
	public final View mView;
	public ContactsDetailListItems mItem;
	public final AppCompatTextView      mTextViewPhoneLabel;
	public final AppCompatTextView      mTextViewPhoneNumber;
	public final AppCompatImageView     mImageViewStar;
	public final LinearLayoutCompat     mLinearLayoutStar;

	public ViewHolder2(View view) {
		super(view);
		mView = view;
		mTextViewPhoneLabel  = view.findViewById(R.id.contacts_detail_phone_label);
		mTextViewPhoneNumber = view.findViewById(R.id.contacts_detail_phone_number);
		mImageViewStar       = view.findViewById(R.id.contacts_detail_star);
		mLinearLayoutStar    = view.findViewById(R.id.linearlayout_star);
	}
}

/**
 * Same fields and layout as ViewHolder4; the type-3 and type-4 binds each cast to their own class.
 */
public  class ViewHolder3 extends RecyclerView.ViewHolder {
	public final View mView;
	public SettingsListItems mItem;
	public final AppCompatTextView      mTextViewTitle;
	public final AppCompatImageView     mImageViewIndicator;

	public ViewHolder3(View view) {
		super(view);
		mView = view;
		mTextViewTitle      = view.findViewById(R.id.contacts_detail_title);
		mImageViewIndicator = view.findViewById(R.id.contacts_detail_indicator);
	}
}

public  class ViewHolder4 extends RecyclerView.ViewHolder {
	public final View mView;
	public SettingsListItems mItem;
	public final AppCompatTextView      mTextViewTitle;
	public final AppCompatImageView     mImageViewIndicator;

	public ViewHolder4(View view) {
		super(view);
		mView = view;
		mTextViewTitle      = view.findViewById(R.id.contacts_detail_title);
		mImageViewIndicator = view.findViewById(R.id.contacts_detail_indicator);
	}
}



/**
 * Types 1 to 4 map to themselves and any other value falls back to 2, so an item with type 7 is
 * shown as a phone row; onBindViewHolder applies the same fallback, so its casts match the holder
 * created here.
 */
@Override
public int getItemViewType(int position){
	ContactsDetailListItems item = mItems.get(position);
	for(int i=0; i<mItems.size(); i++){
		ContactsDetailListItems tmpItem = mItems.get(i);
		tmpItem.getType().intValue();
	}
	Log.cwd(TAG, "20210812 01 - position: "+position+", getType() : "+item.getType());
	if(item.getType() == 1){
		return 1;
	}
	else if(item.getType() == 2){
		return 2;
	}
	else if(item.getType() == 3){
		return 3;
	}
	else if(item.getType() == 4){
		return 4;
	}
	else{
		return 2;
	}
}

@NonNull
@Override
public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	// Types 3 and 4 inflate the same item_03 layout and differ only in holder class and in how
	// binding fills it; the last branch mirrors the type fallback with a phone row.
	if(viewType == 1){
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.contacts_detail_item_01, parent, false);
		return new ViewHolder1(view);
	}
	else if(viewType == 2){
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.contacts_detail_item_02, parent, false);
		return new ViewHolder2(view);
	}
	else if(viewType == 3){
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.contacts_detail_item_03, parent, false);
		return new ViewHolder3(view);
	}
	else if(viewType == 4){
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.contacts_detail_item_03, parent, false);
		return new ViewHolder4(view);
	}
	else{
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.contacts_detail_item_02, parent, false);
		return new ViewHolder2(view);
	}
}

@Override
public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
	// Binding reads mItems, as getItemViewType does, so the casts below match the created holders.
	ContactsDetailListItems item = mItems.get(position);
	if(item.getType() == 1){
		initLayoutViewHolder1(((ViewHolder1)holder), position);
	}
	else if(item.getType() == 2){
		initLayoutViewHolder2(((ViewHolder2)holder), position);
	}
	else if(item.getType() == 3){
		initLayoutViewHolder3(((ViewHolder3)holder), position);
	}
	else if(item.getType() == 4){
		initLayoutViewHolder4(((ViewHolder4)holder), position);
	}
	else{
		initLayoutViewHolder2(((ViewHolder2)holder), position);
	}

	android.util.Log.d(TAG, "20210812 01 20190122 - onBindViewHolder: ContactsDetailListItems : "+position);
}

/**
 * Binds the conversation-history row with a themed text color, a fixed title and a chevron
 * indicator.
 */
private void initLayoutViewHolder3(final ViewHolder3 holder, int position){

	ContactsDetailListItems item = null;
	try{
		item = mItems.get(position);
	}
	catch(Exception e){
		e.printStackTrace();
		return ;
	}

	MainActivity mainActivity = MainActivity.instance();
	if(mainActivity == null) return ;

	TypedValue tv = new TypedValue();
	// resolveAttribute with resolveRefs true follows references, and the resolved value in tv.data
	// is used directly as the text color.
	mainActivity.getTheme().resolveAttribute(R.attr.textColor, tv, true);
	int nameColor   = tv.data;

	holder.mTextViewTitle.setTextColor(nameColor);
	holder.mTextViewTitle.setText("Conversation History");
	holder.mImageViewIndicator.setImageResource(R.drawable.ic_chevron_right_black_24dp);

	holder.mView.setClickable(true);
	holder.mView.setFocusable(true);

	// On tap, the first entry of contactsDetailListItemsArrayList becomes
	// myApp.contactsDetailListItems before the transcript opens; with an empty list get(0) throws,
	// the exception is printed and nothing opens.
	holder.mView.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View view){
			MainActivity mainActivity = MainActivity.instance();
			if(mainActivity == null) return ;
			try{
				myApp.contactsDetailListItems = myApp.contactsDetailListItemsArrayList.get(0);
			}
			catch(Exception e){
				e.printStackTrace();
				return ;
			}
			mainActivity.runOnUiThread(new java.lang.Runnable(){
				@Override
				public void run(){
					MainActivity mainActivity = MainActivity.instance();
					if(mainActivity == null) return ;

					// The transcript fragment is added over nav_host_fragment, not swapped in, and
					// put on the back stack, so Back removes it and the detail list shows again;
					// commitAllowingStateLoss lets the commit go through even after the activity
					// state was saved.
					ContactsTranscriptFragment _Fragment = new ContactsTranscriptFragment();
					FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
					transaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
					transaction.add(R.id.nav_host_fragment, _Fragment, mainActivity.getString(R.string.title_contacts_transcript));
					transaction.addToBackStack(null);
					transaction.commitAllowingStateLoss();
				}
			});
		}
	});

}

/**
 * Binds the delete row. It captures both the row's own item and the first entry of
 * contactsDetailListItemsArrayList, and the dialog uses the latter's name and number. If either
 * lookup throws or gives null, the method returns before setting any text or listener.
 */
private void initLayoutViewHolder4(final ViewHolder4 holder, int position){

	ContactsDetailListItems itemF = null;
	try{
		itemF = mItems.get(position);
		if(itemF == null) return;
	}
	catch(Exception e){
		e.printStackTrace();
		return ;
	}

	ContactsDetailListItems itemOrigF = null;
	try{
		itemOrigF = myApp.contactsDetailListItemsArrayList.get(0);
		if(itemOrigF == null) return;
	}
	catch(Exception e){
		e.printStackTrace();
		return ;
	}
	
	final ContactsDetailListItems item = itemF;
	final ContactsDetailListItems itemOrig = itemOrigF;
	MainActivity mainActivity = MainActivity.instance();
	if(mainActivity == null) return ;
	Log.cwd(TAG, "20210520 - myApp.contactSelectContactId : "+myApp.contactSelectContactId);

	// The indicator is INVISIBLE rather than GONE, so the title keeps the same position it has in
	// the type-3 row built from the same layout.
	holder.mTextViewTitle.setTextColor(ContextCompat.getColor(mainActivity, R.color.red));
	holder.mTextViewTitle.setText("Delete Contact");
	holder.mImageViewIndicator.setVisibility(View.INVISIBLE);

	holder.mView.setClickable(true);
	holder.mView.setFocusable(true);
	
	holder.mView.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View view){
			MainActivity mainActivity = MainActivity.instance();
			if(mainActivity == null) return ;
			mainActivity.runOnUiThread(new java.lang.Runnable(){
				@Override
				public void run(){
					showAlertDialogDelete(item, itemOrig);
				}
			});
		}
	});
}

/**
 * Binds the header: the name goes in a text view sized to exactly two lines, then the contact's
 * photo if the number has one, otherwise an initial over the abbreviation placeholder.
 */
private void initLayoutViewHolder1(final ViewHolder1 holder, int position) {
	ContactsDetailListItems itemF = null;
	try{
		itemF = mItems.get(position);
		if(itemF == null) return;
	}
	catch(Exception e){
		e.printStackTrace();
		return ;
	}

	final ContactsDetailListItems item = itemF;
	MainActivity mainActivity = MainActivity.instance();
	if(mainActivity == null) return ;
	TypedValue tv = new TypedValue();
	mainActivity.getTheme().resolveAttribute(R.attr.textColor, tv, true);
	int nameColor     = tv.data;
	// Separators are stripped before the photo lookup, so "(555) 123-4567" is looked up as
	// "5551234567".
	String strPhoneNumber = PhoneNumberUtils.stripSeparators(item.getStrPhoneNumber());

	// The image and the abbreviation visibility are reset first because RecyclerView reuses
	// holders; a holder that last showed another contact's photo would otherwise keep it.
	holder.mTextViewNameNumber.setTextColor(nameColor);
	holder.mImageViewContactPic.setImageResource(R.drawable.ic_account_gray);
	holder.mTextViewNameNumber.setLines(2);
	holder.mTextViewNameNumber.setText(item.getStrName());

	// openPhoto returns null when there is no activity, no number, no matching contact, no photo
	// or an error; a non-null stream is closed here right after decoding.
	InputStream inputStream_ = openPhoto(strPhoneNumber);

	holder.mTextViewNameAbbreviation.setVisibility(View.INVISIBLE);
	if (inputStream_ != null) {
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream_);
		try {
			inputStream_.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			// A stream that decodes to null leaves the gray placeholder set above.
			Bitmap bitmapRound = bitmapSqureToCircle(bitmap);
			holder.mImageViewContactPic.setImageBitmap(bitmapRound);
		}
		holder.mTextViewNameAbbreviation.setVisibility(View.INVISIBLE);
	} else if (item.getStrName().length() >= 1) {
		holder.mImageViewContactPic.setImageResource(R.drawable.ic_account_gray_abbreviation);
		holder.mTextViewNameAbbreviation.setVisibility(View.VISIBLE);
		holder.mTextViewNameAbbreviation.setText(item.getStrName().substring(0, 1).toUpperCase());
		// Names starting with '#' use the following character as the initial
		if(item.getStrName().startsWith("#") && (item.getStrName().length() >= 2)){
			holder.mTextViewNameAbbreviation.setText(item.getStrName().substring(1, 2).toUpperCase());
		}
	}
	else {
		holder.mTextViewNameAbbreviation.setVisibility(View.INVISIBLE);
	}

	// The header row takes no clicks.
	holder.mView.setClickable(false);
	holder.mView.setFocusable(false);
	
}

/**
 * Binds a phone row: the label, the formatted number and a star whose icon follows the favorites
 * flag, empty for 0 and filled for any other value.
 */
private void initLayoutViewHolder2(final ViewHolder2 holder, int position) {
	ContactsDetailListItems itemF = null;
	try{
		itemF = mItems.get(position);
		if(itemF == null) return;
	}
	catch(Exception e){
		e.printStackTrace();
		return ;
	}
	
	final ContactsDetailListItems item = itemF;

	MainActivity mainActivity = MainActivity.instance();
	if(mainActivity == null) return ;
	TypedValue tv = new TypedValue();
	mainActivity.getTheme().resolveAttribute(R.attr.textColor, tv, true);
	int nameColor     = tv.data;
	String strPhoneNumber = PhoneNumberUtils.stripSeparators(item.getStrPhoneNumber());

	holder.mTextViewPhoneLabel.setTextColor(nameColor);
	holder.mTextViewPhoneNumber.setTextColor(nameColor);
	
	holder.mItem = item;
	holder.mTextViewPhoneLabel.setText(item.getStrLabel());
	// Only the display is formatted from the stripped digits; the item keeps its original string,
	// which the handlers below use for matching, dialing and copying.
	holder.mTextViewPhoneNumber.setText(Lf_PhoneFormat.number(strPhoneNumber));
	if(item.getIsFavoritesFlag() == 0){
		holder.mImageViewStar.setImageResource(R.drawable.ic_star_border_black_24dp);
	}
	else{
		holder.mImageViewStar.setImageResource(R.drawable.ic_star_black_24dp);
	}

	holder.mLinearLayoutStar.setClickable(true);
	holder.mLinearLayoutStar.setFocusable(true);
	
	// A star tap toggles the favorite. item and holder.mItem are the same object here, so the flag
	// set below is what the next tap reads.
	holder.mLinearLayoutStar.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View view){
			
			if(item.getIsFavoritesFlag() == 0){
				holder.mItem.setIsFavoritesFlag(1);
				holder.mImageViewStar.setImageResource(R.drawable.ic_star_black_24dp);

				// Starring adds one entry to the starred list and one to the full list, each only
				// if an equal entry is not already there. The full-list entry is inserted at the
				// index equal to the starred list's new size: with 3 starred entries it goes to
				// index 3.
				ContactsListItems item_star = new ContactsListItems(Long.valueOf(myApp.contactSelectContactId), myApp.contactSelectContactId, item.getStrName(), item.getStrPhoneNumber(), item.getStrLabel(), 0, 0, 1, "", "");
				if(myApp.contactsListItemsStarArrayList.contains(item_star) == false) myApp.contactsListItemsStarArrayList.add(item_star);
				ContactsListItems item_all = new ContactsListItems(Long.valueOf(myApp.contactSelectContactId), myApp.contactSelectContactId, item.getStrName(), item.getStrPhoneNumber(), item.getStrLabel(), 0, 0, 1, "", "");
				if(myApp.contactsListItemsArrayList.contains(item_all) == false) myApp.contactsListItemsArrayList.add(myApp.contactsListItemsStarArrayList.size(), item_all);
				
				android.util.Log.d("20200901", "index: "+myApp.contactSelectContactId);
				android.util.Log.d("20200901", "ContactsListItems.getStrName(): "+item.getStrName());
				android.util.Log.d("20200901", "ContactsListItems.getStrPhoneNumber(): "+item.getStrPhoneNumber());
				android.util.Log.d("20200901", "ContactsListItems.getStrLabel(): "+item.getStrLabel());
				android.util.Log.d("20200901", "ContactsListItems.getSelectionFlag(): 0");
				android.util.Log.d("20200901", "ContactsListItems.getItemSectionType(): 0");
				android.util.Log.d("20200901", "ContactsListItems.getFavoritesFlag(): 1");
				// Persist favorites as a colon-separated list of phone numbers
				String tmpStrFavoirtes = "";
				try{
					// Numbers are joined in starred-list order, so entries "111" and "222" give
					// "111:222". A failure while building or saving is printed, and the steps
					// below still run.
					for(int i=0; i<myApp.contactsListItemsStarArrayList.size(); i++){
						Log.cwd(TAG, "20210525 - 002 V1 - Favorites ["+i+"] : "+myApp.contactsListItemsStarArrayList.get(i).getPhoneNumber());

						if(tmpStrFavoirtes.length() == 0) tmpStrFavoirtes = myApp.contactsListItemsStarArrayList.get(i).getPhoneNumber();
						else                                     tmpStrFavoirtes = tmpStrFavoirtes+":"+myApp.contactsListItemsStarArrayList.get(i).getPhoneNumber();
					}

					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("V1_FAVORITES_STR", tmpStrFavoirtes);
					editor.apply();

					Log.cwd(TAG, "20210525 20210312 - tmpStrFavoirtes : "+tmpStrFavoirtes);
					Log.cwd(TAG, "20220130 0010 1 : V1_FAVORITES_STR : "+tmpStrFavoirtes);
				}
				catch(Exception e){
					e.printStackTrace();
				}

				// Starring hides the toolbar's btn4 view; unstarring shows it again.
				final MainActivity ma = MainActivity.instance();
				if(ma != null){
					ma.runOnUiThread(new java.lang.Runnable(){
						@Override
						public void run(){
							LinearLayout btn4 = (LinearLayout) ma.findViewById(R.id.linearlayout_toolbar_btn4);
							btn4.setVisibility(View.INVISIBLE);
						}
					});
				}
			}
			else{
				android.util.Log.d("20200901", "myApp.contactsListItemsStarArrayList.size() : "+myApp.contactsListItemsStarArrayList.size());
				android.util.Log.d("20200901", "item.getIndex(): "+item.getIndex());
				android.util.Log.d("20200901", "item.getStrPhoneNumber(): "+item.getStrPhoneNumber());
				android.util.Log.d("20200901", "item.getIsFavoritesFlag(): "+item.getIsFavoritesFlag());

				// Unstarring removes only the first starred entry that matches the selected
				// contact id (ignoring case), this number and favorites flag 1; setting i past the
				// end stops the loop right after that removal.
				for(int i=0; i<myApp.contactsListItemsStarArrayList.size(); i++){

					ContactsListItems _contactsListItems = myApp.contactsListItemsStarArrayList.get(i);

					android.util.Log.d("20200901", "contactId: "+_contactsListItems.getContactId());
					android.util.Log.d("20200901", "ContactsListItems.getStrName(): "+_contactsListItems.getName());
					android.util.Log.d("20200901", "ContactsListItems.getStrPhoneNumber(): "+_contactsListItems.getPhoneNumber());
					android.util.Log.d("20200901", "ContactsListItems.getStrLabel(): "+_contactsListItems.getPhoneType());
					android.util.Log.d("20200901", "ContactsListItems.getSelectionFlag(): "+_contactsListItems.getIsSelectedFlag());
					android.util.Log.d("20200901", "ContactsListItems.getItemSectionType(): "+_contactsListItems.getItemSectionType());
					android.util.Log.d("20200901", "ContactsListItems.getFavoritesFlag(): "+_contactsListItems.getFavoritesFlag());

					if(
							(myApp.contactSelectContactId.equalsIgnoreCase(_contactsListItems.getContactId()))
									&&
									(item.getStrPhoneNumber().equalsIgnoreCase(_contactsListItems.getPhoneNumber()))
									&&
									(1 == _contactsListItems.getFavoritesFlag())
					){
						android.util.Log.d("20200901", "##############  myApp.contactsListItemsStarArrayList.remove(): "+i);
						myApp.contactsListItemsStarArrayList.remove(i);
						i = myApp.contactsListItemsStarArrayList.size()+1;
					}
				}

				// The same single-match removal runs on the full contact list.
				for(int j=0; j<myApp.contactsListItemsArrayList.size(); j++){

					ContactsListItems _contactsListItems = myApp.contactsListItemsArrayList.get(j);
					if(
							(myApp.contactSelectContactId.equalsIgnoreCase(_contactsListItems.getContactId()))
									&&
									(item.getStrPhoneNumber().equalsIgnoreCase(_contactsListItems.getPhoneNumber()))
									&&
									(1 == _contactsListItems.getFavoritesFlag())
					){
						android.util.Log.d("20200901", "@@@@@@@@@@@@@  myApp.contactsListItemsArrayList.remove(): "+j);
						myApp.contactsListItemsArrayList.remove(j);
						j = myApp.contactsListItemsArrayList.size()+1;
					}
				}

				holder.mItem.setIsFavoritesFlag(0);
				holder.mImageViewStar.setImageResource(R.drawable.ic_star_border_black_24dp);

				android.util.Log.d("20200901", "myApp.contactsListItemsStarArrayList.size() : "+myApp.contactsListItemsStarArrayList.size());
				android.util.Log.d("20200901", "myApp.contactsListItemsArrayList.size() : "+myApp.contactsListItemsArrayList.size());

				// The preference string is rebuilt from the entries that remain, so it again lists
				// every starred number.
				String tmpStrFavoirtes = "";
				try{
					for(int i=0; i<myApp.contactsListItemsStarArrayList.size(); i++){
						Log.cwd(TAG, "20210525 - 002 V1 - Favorites ["+i+"] : "+myApp.contactsListItemsStarArrayList.get(i).getPhoneNumber());

						if(tmpStrFavoirtes.length() == 0) tmpStrFavoirtes = myApp.contactsListItemsStarArrayList.get(i).getPhoneNumber();
						else                                     tmpStrFavoirtes = tmpStrFavoirtes+":"+myApp.contactsListItemsStarArrayList.get(i).getPhoneNumber();
					}

					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("V1_FAVORITES_STR", tmpStrFavoirtes);
					editor.apply();

					Log.cwd(TAG, "20210525 20210312 - tmpStrFavoirtes : "+tmpStrFavoirtes);
					Log.cwd(TAG, "20220130 0010 2 : V1_FAVORITES_STR : "+tmpStrFavoirtes);
				}
				catch(Exception e){
					e.printStackTrace();
				}

				final MainActivity ma = MainActivity.instance();
				if(ma != null){
					ma.runOnUiThread(new java.lang.Runnable(){
						@Override
						public void run(){
							LinearLayout btn4 = (LinearLayout) ma.findViewById(R.id.linearlayout_toolbar_btn4);
							btn4.setVisibility(View.VISIBLE);
						}
					});
				}
			}
			
			// Both branches end here: the contacts fragment reloads its favorites if one is
			// registered, MainActivity saves the starred list, and the contacts list adapter is
			// told to redraw.
			if(myApp.contactsFragment != null)	myApp.contactsFragment.putContactsFavoritesList();
			MainActivity mainActivity = MainActivity.instance();
			if(mainActivity != null){
				android.util.Log.d("20200901", "20220130  myApp.contactsListItemsStarArrayList.size() : "+myApp.contactsListItemsStarArrayList.size());
				android.util.Log.d("20200901", "20220130  myApp.contactsListItemsArrayList.size() : "+myApp.contactsListItemsArrayList.size());
				mainActivity.SaveContactsListItemsStarArrayList(myApp.contactsListItemsStarArrayList);
			}
			myApp.adapter_contacts.notifyDataSetChanged();
		}
	});
	
	holder.mView.setClickable(true);
	holder.mView.setFocusable(true);
	
	// A row tap opens the keypad with this number: the name and number go into myApp first, then
	// the bottom navigation selects the keypad tab.
	holder.mView.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View view){
			MainActivity mainActivity = MainActivity.instance();
			if(mainActivity == null)	return ;
			mainActivity.runOnUiThread(new java.lang.Runnable(){
				@Override
				public void run(){
					MainActivity mainActivity = MainActivity.instance();
					if(mainActivity == null)	return ;
					
					myApp.keypadTextViewPhoneName   = mainActivity.retrieveContactName(holder.mItem.getStrPhoneNumber());
					myApp.keypadTextViewPhoneNumber = holder.mItem.getStrPhoneNumber();
									
					BottomNavigationView bottomNavigationView_ = (BottomNavigationView) mainActivity.findViewById(R.id.nav_view);
					bottomNavigationView_.setSelectedItemId(R.id.navigation_keypad);
					
					Log.cwd("OnBoarding", "20210517 - 030");

					// Fill the keypad fields once the keypad fragment has been switched in
					mainActivity.mHandler.postDelayed(new Runnable(){
						// The 150 ms delay (100 + 50) comes before the keypad fragment is looked
						// up by its title tag; if no fragment with that tag exists by then, its
						// fields are not set here.
						public void run(){
							KeypadFragment tmpKeypadFragment = (KeypadFragment)mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_keypad));
							if(tmpKeypadFragment != null){
								tmpKeypadFragment.setTextView_phoneNumber(Lf_PhoneFormat.number(holder.mItem.getStrPhoneNumber()));
								tmpKeypadFragment.setTextView_phoneName(mainActivity.retrieveContactName(holder.mItem.getStrPhoneNumber()));
							}
						}
					}, 100 + 50);
													
				}
			});
		}
	});
	
	// A long press vibrates for 150 ms, copies the stored unformatted number to the clipboard and
	// shows a centered toast; returning true consumes the press, so the tap handler does not also
	// run.
	holder.mView.setOnLongClickListener(new View.OnLongClickListener(){
		@Override
		public boolean onLongClick(View view){
			MainActivity mainActivity = MainActivity.instance();
			if(mainActivity == null)	return false;

			Vibrator v = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
			//----- Vibrate for 150 milliseconds
			if(v != null){
				// API 26 and later take a VibrationEffect; older versions use the millisecond
				// overload.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
					v.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
				}
				else{
					//deprecated in API 26
					v.vibrate(150);
				}
			}

			final MainActivity ma = mainActivity;
			mainActivity.runOnUiThread(new java.lang.Runnable(){
				@Override
				public void run(){
					ClipboardManager clipboard = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("text", holder.mItem.getStrPhoneNumber());
					clipboard.setPrimaryClip(clip);
					//----- toast
					String toastText = "Number copied to clipboard";
					Toast toast = Toast.makeText(ma.getApplicationContext(), toastText, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
			return true;
		}
	});
}

@Override
public int getItemCount() {
	return mItems.size();
}

/**
 * Moves one item by adjacent swaps so the others shift by one place. Moving from 1 to 4 swaps
 * (1,2), (2,3) and (3,4), which leaves the moved item at 4 and the old items 2 to 4 at 1 to 3;
 * notifyItemMoved then animates that single move.
 */
@Override
public void onItemMove(int fromPosition, int toPosition) {
	if (fromPosition < toPosition) {
		for (int i = fromPosition; i < toPosition; i++) {
			Collections.swap(mItems, i, i + 1);
		}
	} else {
		for (int i = fromPosition; i > toPosition; i--) {
			Collections.swap(mItems, i, i - 1);
		}
	}
	notifyItemMoved(fromPosition, toPosition);
}

/**
 * A swipe removes the row from mItems. It then drops the equal element, found by indexOf, from
 * forwardCallAudioListItemsArrayList and notifies that list's adapter at the same index.
 */
@Override
public void onItemDismiss(int position) {
	ContactsDetailListItems _ContactsDetailListItems = mItems.remove(position);
	notifyItemRemoved(position);

	MainActivity mainActivity = MainActivity.instance();
	if(mainActivity == null)	return ;

	// A local myApp is fetched here and shadows the field.
	MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();

	int audioIndex = myApp.forwardCallAudioListItemsArrayList.indexOf(_ContactsDetailListItems);
	if(audioIndex >= 0) myApp.forwardCallAudioListItemsArrayList.remove(audioIndex);

	try {
		if(audioIndex >= 0) myApp.adapter_forwardCallAudio.notifyItemRemoved(audioIndex);
	}
	catch(Exception e){
		e.printStackTrace();
	}

	// With at least one remaining entry the forward-call list is shown; with none, its empty view
	// is shown instead.
	if(myApp.forwardCallAudioListItemsArrayList.size() >= 1){
		myApp.recyclerView_forwardCallAudio.setVisibility(View.VISIBLE);
		myApp.emptyView_forwardCallAudio.setVisibility(View.GONE);
	}
	else{
		myApp.recyclerView_forwardCallAudio.setVisibility(View.GONE);
		myApp.emptyView_forwardCallAudio.setVisibility(View.VISIBLE);
	}

	android.util.Log.d("20200812", "onItemDismiss : "+position);
}

/**
 * Resolves a phone number to a contact through PhoneLookup, takes the _ID of the first matching
 * row and opens that contact's photo stream. A null or empty number, no match, no photo or any
 * exception gives null. The caller owns a returned stream and must close it.
 */
public InputStream openPhoto(String strPhoneNumber_){
	InputStream inputStream = null;
	String _id              = null;

	MainActivity mainActivity = MainActivity.instance();
	if(mainActivity == null) return null;

	if(strPhoneNumber_ == null) return null;
	if(strPhoneNumber_.length() <= 0) return null;
	
	try{
		// Uri.encode keeps characters such as '#' in the number from breaking the path segment.
		Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(strPhoneNumber_));
		String[] projection = {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID};
		ContentResolver cr = MainActivity.instance().getContentResolver();
		Cursor cursor = cr.query(contactUri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				_id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
			}
			cursor.close();
		}
		if(_id == null) return null;
		Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(_id));
		inputStream = ContactsContract.Contacts.openContactPhotoInputStream(mainActivity.getContentResolver(), photoUri);
	}
	catch(Exception e){
	}
	return inputStream;
}

/**
 * Static variant that starts from the account-circle drawable and replaces it with the contact
 * photo when one exists. Every matching row is walked, so with several matches the last row's _ID
 * is used, unlike openPhoto, which takes the first. Only IOException is caught here.
 */
public static Bitmap retrieveContactPhoto(Context context, String strPhoneNumber) {
	ContentResolver contentResolver = context.getContentResolver();
	Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(strPhoneNumber));
	String[] projection = {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID};

	Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_circle_black_24dp);
	String contactId = null;
	Cursor cursor =
			contentResolver.query(contactUri, projection, null, null, null);
	if (cursor != null) {
		if (cursor.moveToFirst()) do {
			contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
		} while (cursor.moveToNext());
		cursor.close();
	}
	// No matching contact returns the default drawable bitmap.
	if (contactId == null) return bitmap;

	InputStream inputStream = null;
	try{
		Uri mContactUri = ContactsContract.Contacts.CONTENT_URI;
		Uri photoUri = ContentUris.withAppendedId(mContactUri, new Long(contactId));

		inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), photoUri);

		if(inputStream != null){
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		}
	} catch (IOException e) {
		e.printStackTrace();
	}
	return bitmap;
}

/**
 * Crops a bitmap to a circle on a new transparent bitmap of the same size. The circle is drawn
 * first; SRC_IN then keeps source pixels only where the circle is opaque, so only the circle's
 * alpha matters, not its color. The radius is half the shorter side, using integer division: a
 * 120x80 image gets center (60,40) and radius 40, which cuts off the wider sides.
 */
public Bitmap bitmapSqureToCircle(Bitmap srcBmp) {
	Bitmap dstBmp = srcBmp;

	Bitmap output = Bitmap.createBitmap(dstBmp.getWidth(), dstBmp.getHeight(), Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(output);

	final int color = 0xff424242;
	final Paint paint = new Paint();
	final Rect rect = new Rect(0, 0, dstBmp.getWidth(), dstBmp.getHeight());

	paint.setAntiAlias(true);
	// Clears the new bitmap to fully transparent, so pixels outside the circle stay clear.
	canvas.drawARGB(0, 0, 0, 0);
	paint.setColor(color);
	canvas.drawCircle(dstBmp.getWidth() / 2, dstBmp.getHeight() / 2,
			Math.min(dstBmp.getWidth(), dstBmp.getHeight()) / 2, paint);
	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	canvas.drawBitmap(dstBmp, rect, rect, paint);

	return output;
}

/**
 * Same crop for a drawable resource id, but the radius is half the width alone. An 80x120 image
 * gets 40, as in the other overload; a 120x80 image gets 60, and the circle is clipped at the top
 * and bottom edges.
 */
public Bitmap bitmapSqureToCircle(int id) {
	Bitmap srcBmp = BitmapFactory.decodeResource(MainActivity.instance().getResources(), id);
	Bitmap dstBmp = srcBmp;

	Bitmap output = Bitmap.createBitmap(dstBmp.getWidth(), dstBmp.getHeight(), Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(output);

	final int color = 0xff424242;
	final Paint paint = new Paint();
	final Rect rect = new Rect(0, 0, dstBmp.getWidth(), dstBmp.getHeight());

	paint.setAntiAlias(true);
	canvas.drawARGB(0, 0, 0, 0);
	paint.setColor(color);
	canvas.drawCircle(dstBmp.getWidth() / 2, dstBmp.getHeight() / 2, dstBmp.getWidth()/2, paint);
	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	canvas.drawBitmap(dstBmp, rect, rect, paint);

	return output;
}

/**
 * Inserts a MediaStore image row with a title and description and returns the URI the resolver
 * gives for it.
 */
private Uri getImageUri(Context inContext, Bitmap inImage) {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
	ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.TITLE, "Title");
    values.put(MediaStore.Images.Media.DESCRIPTION,"From Camera");
	return inContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
}

/**
 * Shows a list dialog with three choices. The adapter maps only the "text" key to a view, so the
 * icons are not displayed, and any choice just logs its index and dismisses.
 */
private void showAlertDialog() {
	MainActivity mainActivity = MainActivity.instance();
	if (mainActivity == null) return;
	List<Map<String, Object>> dataList = new ArrayList<>();
	int[] icon = {R.drawable.ic_account_circle_black_24dp, R.drawable.ic_account_gray, R.drawable.ic_camera_enhance_black_24dp};
	String[] name = {"From Contacts", "Make New Contact", "Cancel"};
	for (int i = 0; i < 3; i++) {
		Map<String, Object> tempDataList = new HashMap<>();
		tempDataList.put("image", icon[i]);
		tempDataList.put("text", name[i]);
		dataList.add(tempDataList);
	}
	AlertDialog.Builder alterDialog = new AlertDialog.Builder(mainActivity);
	View dialog_layout = mainActivity.getLayoutInflater().inflate(R.layout.alert_dialog, null);
	alterDialog.setView(dialog_layout);
	AppCompatTextView title_ = dialog_layout.findViewById(R.id.textview_alterdialog_title);
	title_.setText("Add to Contacts");

	ListView listView = (ListView) dialog_layout.findViewById(R.id.listview_alterdialog_list);
	final AlertDialog dialog = alterDialog.create();
	final SimpleAdapter adapter = new SimpleAdapter(mainActivity, dataList, R.layout.dialogue_list_row, new String[]{"text"}, new int[]{R.id.alertDialogItemTextView});
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			android.util.Log.d("20200815", "select index: " + position);
			dialog.dismiss();
		}
	});
	// Not cancelable: Back or a tap outside does not close it, so a row must be chosen.
	dialog.setCancelable(false);
	// A transparent window background leaves only the inflated layout drawn.
	if (dialog.getWindow() != null)
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	dialog.show();
}

/**
 * Confirms deletion, with YES at position 0 and Cancel at position 1. YES needs itemOrig to have a
 * non-empty name and number; otherwise the handler returns before dismissing, so the dialog stays
 * up.
 */
private void showAlertDialogDelete(ContactsDetailListItems item, ContactsDetailListItems itemOrig){
	MainActivity mainActivity = MainActivity.instance();
	if (mainActivity == null) return;
	MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();
	if (myApp == null) return;
	List<Map<String, Object>> dataList = new ArrayList<>();
	int[] icon = {R.drawable.ic_account_circle_black_24dp, R.drawable.ic_account_gray};
	String[] name = {"YES", "Cancel"};
	for (int i = 0; i < 2; i++) {
		Map<String, Object> tempDataList = new HashMap<>();
		tempDataList.put("image", icon[i]);
		tempDataList.put("text", name[i]);
		dataList.add(tempDataList);
	}
	AlertDialog.Builder alterDialog = new AlertDialog.Builder(mainActivity);
	View dialog_layout = mainActivity.getLayoutInflater().inflate(R.layout.alert_dialog, null);
	alterDialog.setView(dialog_layout);
	AppCompatTextView title_ = dialog_layout.findViewById(R.id.textview_alterdialog_title);
	title_.setText("Permanently delete contact?");

	ListView listView = (ListView) dialog_layout.findViewById(R.id.listview_alterdialog_list);
	final AlertDialog dialog = alterDialog.create();
	final SimpleAdapter adapter = new SimpleAdapter(mainActivity, dataList, R.layout.dialogue_list_row, new String[]{"text"}, new int[]{R.id.alertDialogItemTextView});
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			android.util.Log.d("20200815", "select index: " + position);
			MainActivity mainActivity = MainActivity.instance();
			if(mainActivity == null)	return ;

			if(position == 0){
				if(itemOrig.getStrName().length() == 0)         return ;
				if(itemOrig.getStrPhoneNumber().length() == 0)  return ;
				Log.cwd(TAG, "20210812 01 remove myApp.contactSelectContactId: "+myApp.contactSelectContactId);
				Log.cwd(TAG, "20210812 01 remove myApp.contactsListItemsArrayList.size: "+myApp.contactsListItemsArrayList.size());

				// The contact's favorite entries, one per starred number, are removed first; then its regular entry is removed too
				boolean found = false;
				// Each removal is followed at once by break, because a for-each loop throws
				// ConcurrentModificationException on its next step after the list changes; the
				// while loop below restarts the scan after every removal.
				for(ContactsListItems item : myApp.contactsListItemsArrayList){
					Log.cwd(TAG, "20210812 01 remove myApp.contactSelectContactId: "+myApp.contactSelectContactId);
					if(item.getContactId().equalsIgnoreCase(myApp.contactSelectContactId)){
						if(item.getFavoritesFlag() == 1){
							myApp.contactsListItemsArrayList.remove(item);
							found = true;
							break;
						}
						else{
							Log.cwd(TAG, "20210812 01 01 remove name: "+item.getName());
							myApp.contactsListItemsArrayList.remove(item);
							myApp.adapter_contacts.notifyDataSetChanged();
						}
						break;
					}
				}
				// Repeats full scans while the last one removed something, so every remaining
				// entry with the selected contact id goes; this only runs when the first pass
				// removed a favorite entry.
				while(found == true){
					found = false;
					for(ContactsListItems item : myApp.contactsListItemsArrayList){
						Log.cwd(TAG, "20210812 01 02 remove myApp.contactSelectContactId: "+myApp.contactSelectContactId);
						if(item.getContactId().equalsIgnoreCase(myApp.contactSelectContactId)){
							Log.cwd(TAG, "20210812 01 02 remove name: "+item.getName());
							myApp.contactsListItemsArrayList.remove(item);
							myApp.adapter_contacts.notifyDataSetChanged();
							found = true;
							break;
						}
					}
				}
				// Its favorites leave the favorites list and the saved favorites too.
				String tmpStrFavoirtes = "";
				// remove(i--) steps back so the element that slid into slot i is checked next. For
				// example, [A:111, B:222, A:333] with A selected leaves [B:222] and the string
				// "222".
				for(int i=0; i<myApp.contactsListItemsStarArrayList.size(); i++){
					ContactsListItems star = myApp.contactsListItemsStarArrayList.get(i);
					if(star.getContactId().equalsIgnoreCase(myApp.contactSelectContactId)) myApp.contactsListItemsStarArrayList.remove(i--);
					else tmpStrFavoirtes = (tmpStrFavoirtes.length() == 0) ? star.getPhoneNumber() : tmpStrFavoirtes+":"+star.getPhoneNumber();
				}
				sharedPref.edit().putString("V1_FAVORITES_STR", tmpStrFavoirtes).apply();
				if(myApp.contactsFragment != null)	myApp.contactsFragment.putContactsFavoritesList();
				// The device contact is deleted only after the in-memory lists are cleaned, and
				// the result is only logged, so the lists stay changed even if it returns false.
				String strPhoneNumber = PhoneNumberUtils.stripSeparators(itemOrig.getStrPhoneNumber());
				boolean success = ContactsDetailFragment.deleteContact2(mainActivity, strPhoneNumber, itemOrig.getStrName());
				Log.cwd(TAG, "20210520 - deleteContact2 : "+success);
				// Whatever fragment sits in nav_host_fragment is removed, then the back stack is
				// popped at once; an exception there is printed, and the refresh below still runs.
				final Fragment detailFragment = mainActivity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
				if(detailFragment != null) {
					mainActivity.getSupportFragmentManager().beginTransaction().remove(detailFragment).commitAllowingStateLoss();
				}
				try{
					mainActivity.getSupportFragmentManager().popBackStackImmediate();
				}
				catch(Exception e){
					e.printStackTrace();
				}
				// The contacts screen redraws its toolbar and, if its search cancel button is
				// visible, clicks it so its cancel handling runs.
				if(myApp.contactsFragment != null){

					myApp.contactsFragment.setupToolbar();
					if(myApp.contactsFragment.searchViewCancel.getVisibility() == View.VISIBLE){
						myApp.contactsFragment.searchViewCancel.performClick();
					}

				}
			}

			// Cancel, or YES once the steps above have run, closes the dialog.
			dialog.dismiss();
		}
	});
	dialog.setCancelable(false);
	if (dialog.getWindow() != null)
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	dialog.show();
}
}
