/*
 * Binds a list of blocked phone numbers to RecyclerView rows, each showing the formatted number,
 * the matching contact's photo or name initial, and a trash button. onCreateViewHolder always
 * inflates a ViewHolder2, and initLayoutViewHolder2 fills it from mItems, using openPhoto to find
 * a contact photo and bitmapSqureToCircle to crop it round. The trash button stores the stripped
 * number and an unblock type on the shared MyApplication, prepares a TcpSetNumberCtrl and removes
 * the row from the application's block list. Drag and swipe reach onItemMove and onItemDismiss,
 * which reorder or remove mItems; a dismiss also updates the application's list and toggles its
 * empty view.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class BlockListRecyclerViewAdapter
        extends
RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements
        BlockListItemTouchHelperAdapter
{
    private final static String TAG = BlockListRecyclerViewAdapter.class.getSimpleName();

    /**
     * Application object taken from MainActivity at construction; it stays null if no activity
     * instance existed then, and the trash click handler reads and writes its fields.
     */
    public MyApplication             myApp;

    /**
     * Backing list read by binding and getItemCount, and changed in place by onItemMove and
     * onItemDismiss.
     */
    public List<BlockListListItems>  mItems;

    private AlphaAnimation           buttonClick = new AlphaAnimation( 1.0F, 0.8F );

    /**
     * Private preferences file named "preferences", opened only when MainActivity was available at
     * construction.
     */
    private SharedPreferences        sharedPref;

    public BlockListFragment.OnListFragmentInteractionListener mListener;

    public OnStartDragListener mDragStartListener;

    public BlockListRecyclerViewAdapter(List<BlockListListItems> items, BlockListFragment.OnListFragmentInteractionListener listener, OnStartDragListener dragListener)
    {
        mItems = items;
        mListener = listener;
        mDragStartListener = dragListener;

        myApp = null;
        sharedPref = null;

        // Both myApp and sharedPref come from the activity singleton, so with no instance the
        // adapter is built with both left null instead of failing.
        final MainActivity ma = MainActivity.instance();
        if( ma == null ) return;

        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", 0 /*Context.MODE_PRIVATE*/ );
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( final ViewGroup parent, int viewType )
    {
        // Every view type gets the same block_list_item layout and a ViewHolder2, which is why
        // onBindViewHolder can cast without checking getItemViewType.
        final View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.block_list_item, parent, false );
        return new ViewHolder2( view );
    }


    @Override
    public void onBindViewHolder( final RecyclerView.ViewHolder holder, int position )
    {
        initLayoutViewHolder2( (ViewHolder2) holder, position );
        android.util.Log.d( TAG, "20190122 - onBindViewHolder: SettingsListItems : " + position );
    }


    private void initLayoutViewHolder2( final ViewHolder2 holder, final int pos )
    {
        final BlockListListItems itemF;

        try
        {
            // An out-of-range position throws here; the row is then left unbound, keeping whatever
            // a recycled holder showed before.
            itemF = mItems.get( pos );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return;
        }

        if( itemF == null ) return;

        // The plain formatted number is set first so a row has text even when the method returns
        // early because no activity exists.
        holder.mPhoneNumber.setText( Lf_PhoneFormat.number( itemF.getStrPhoneNumber() ) );

        final MainActivity ma = MainActivity.instance();
        if( ma == null ) return;

        holder.mAbbreviation.setVisibility( View.INVISIBLE );

        // A null number marks a row with no number yet: it gets the generic picture and the edit
        // icon instead of the trash icon.
        if( itemF.getStrPhoneNumber() != null )
        {
            holder.mPicture.setImageResource( R.drawable.ic_account_gray );
            holder.mTrash.setImageResource( R.drawable.ic_toolbar_trash );

            final String strPhoneNumber = itemF.getStrPhoneNumber();

            final String strName;

        {
            strName = itemF.getStrName();
        }

            // The stream is closed right after decoding because openPhoto hands ownership of it to
            // the caller.
            final InputStream photo = openPhoto( strPhoneNumber );

            holder.mAbbreviation.setVisibility( View.INVISIBLE );

            if( photo != null )
            {
                final Bitmap bitmap = BitmapFactory.decodeStream( photo );
                try
                {
                    photo.close();
                }
                catch( IOException e )
                {
                }
                // A stream that does not decode to a bitmap keeps the gray placeholder set above,
                // while the name can still be appended.
                if( bitmap != null ) holder.mPicture.setImageBitmap( bitmapSqureToCircle( bitmap ) );

                if( strName.length() >= 1 )
                {
                    holder.mPhoneNumber.setText( Lf_PhoneFormat.number( itemF.getStrPhoneNumber() ) + " ( " + strName + " )" );
                    holder.mAbbreviation.setVisibility( View.INVISIBLE );
                }
            }
            else
            {
                // Without a photo, a known name replaces the picture with a letter badge: "alice"
                // shows "A", and "#bob" shows "B" because a leading "#" is skipped when a second
                // character exists.
                if( strName.length() >= 1 )
                {
                    holder.mPhoneNumber.setText( Lf_PhoneFormat.number( itemF.getStrPhoneNumber() ) + " ( " + strName + " )" );

                    holder.mPicture.setImageResource( R.drawable.ic_account_gray_abbreviation );

                    holder.mAbbreviation.setVisibility( View.VISIBLE );
                    holder.mAbbreviation.setText( strName.substring( 0, 1 ).toUpperCase() );
                    if( strName.startsWith( "#" ) && strName.length() >= 2 ) holder.mAbbreviation.setText( strName.substring( 1, 2 ).toUpperCase() );
                }
                else
                {
                    // Neither photo nor name: the generic picture, with the badge hidden so a
                    // recycled row does not show an old letter.
                    holder.mPicture.setImageResource( R.drawable.ic_account_gray );
                    holder.mAbbreviation.setVisibility( View.INVISIBLE );
                }
            }
        }
        else
        {
            holder.mPicture.setImageResource( R.drawable.ic_account_gray );
            holder.mTrash.setImageResource( R.drawable.ic_create_black_24dp );
        }

        holder.mTrashLinearLayoutCompat.setClickable( true );
        holder.mTrashLinearLayoutCompat.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick( View view )
                    {
                        // The number is stored without separators, so "555-123 4567" becomes
                        // "5551234567", before the request is prepared.
                        myApp.blockPhoneNumber = PhoneNumberUtils.stripSeparators( itemF.getStrPhoneNumber() );
                        myApp.blockPhoneNumberType = ParameterID.MIPX_UNBLOCK_SPAM_PHONE;

                        // One TcpSetNumberCtrl is kept on the application; the first click creates
                        // it with the activity, and later clicks reuse it.
                        TcpSetNumberCtrl tcpSetNumberCtrl = myApp.getTcpSetNumberCtrl();
                        if( tcpSetNumberCtrl == null )
                        {
                            tcpSetNumberCtrl = new TcpSetNumberCtrl( ma );
                            myApp.setTcpSetNumberCtrl( tcpSetNumberCtrl );
                        }

                        // A failure to prepare the request is only logged, and the row is still
                        // removed from the list below.
                        try
                        {
                            tcpSetNumberCtrl.ready_TCP_SET_NUMBER_CTRL();
                        }
                        catch( Exception e )
                        {
                            e.printStackTrace();
                        }

                        // This removes from the application's list by the row's current adapter
                        // position.
                        final int curPos = holder.getAdapterPosition();
                        // NO_POSITION means the row was already removed or is waiting for layout,
                        // so nothing is removed a second time.
                        if( curPos == RecyclerView.NO_POSITION ) return;
                        // The removal goes to the application's list and its registered adapter,
                        // not directly to mItems or this adapter.
                        myApp.blockListListItemsArrayList.remove( curPos );
                        myApp.adapter_blockList.notifyItemRemoved( curPos );
                    }
                }
            );

        // Only the trash area reacts to taps; the row itself stays inert.
        holder.mView.setClickable( false );
    }


    /**
     * Looks up the number in the contacts phone-lookup table, takes the first match's contact ID
     * and opens that contact's photo stream. It returns null when there is no activity, the number
     * is empty, READ_CONTACTS is not granted, no contact matches or any step throws; otherwise the
     * caller must close the stream.
     */
    public InputStream openPhoto( String strPhone )
    {
        final MainActivity ma = MainActivity.instance();
        if( ma == null ) return null;

        if( strPhone == null ) return null;
        if( strPhone.length() <= 0 ) return null;

        if( ContextCompat.checkSelfPermission( ma, Manifest.permission.READ_CONTACTS ) != PackageManager.PERMISSION_GRANTED ) return null;

        try
        {
            final Uri uri = Uri.withAppendedPath( ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode( strPhone ) );
            final String key[] = { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID };
            final Cursor cursor = MainActivity.instance().getContentResolver().query( uri, key, null, null, null );

            if( cursor != null )
            {
                String strID = null;

                if( cursor.moveToFirst() )
                {
                    strID = cursor.getString( cursor.getColumnIndexOrThrow( ContactsContract.PhoneLookup._ID ) );
                }

                cursor.close();

                // An empty cursor leaves strID null, meaning the number belongs to no contact.
                if( strID == null ) return null;

                final Uri u = ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI, Long.valueOf( strID ) );
                return ContactsContract.Contacts.openContactPhotoInputStream( ma.getContentResolver(), u );
            }
        }
        catch( Exception e )
        {
            return null;
        }

        return null;
    }


    /**
     * Unlike openPhoto, this starts from a decoded default icon and returns that icon whenever no
     * contact or photo is found, so a bitmap is normally returned.
     */
    public static Bitmap retrieveContactPhoto( Context context, String strPhoneNumber )
    {
        InputStream     input_stream      = null;
        Bitmap          bitmap_photo      = null;

        // ContentResolver provide the way to work with ContentProvider
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;

        // querying contact data store
        Uri phoneUri = Uri.withAppendedPath( ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode( strPhoneNumber ) );

        String[] projection = new String[] {
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID
        };

        bitmap_photo = BitmapFactory.decodeResource( context.getResources(),   R.drawable.ic_account_circle_black_24dp );
        Cursor cursor = contentResolver.query(phoneUri, projection, null, null, null);

        if( cursor != null )
        {
            String identifier;

            if( cursor.moveToFirst() )
            {
                // Every matching row is visited and each one overwrites contactId, so with several
                // contacts sharing the number the last row's ID is used.
                do
                {
                    identifier = cursor.getString( cursor.getColumnIndexOrThrow( ContactsContract.PhoneLookup._ID ) );
                    contactId = identifier;
                } while( cursor.moveToNext() );
            }

            cursor.close();
        }

        // No matching contact: keep the default picture
        if( contactId == null ) return bitmap_photo;

        try
        {
            input_stream = ContactsContract.Contacts.openContactPhotoInputStream( context.getContentResolver(), ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI, new Long(contactId).longValue() ) );

            if( input_stream != null )
            {
                // A contact without a stored photo yields a null stream, leaving the default icon
                // in place.
                bitmap_photo = BitmapFactory.decodeStream( input_stream );
                input_stream.close();
            }
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }

        return bitmap_photo;
    }


    /**
     * Crops a bitmap to a centred circle of diameter min(width, height), keeping the input size.
     * An opaque circle is drawn first, then SRC_IN keeps source pixels only where that circle is.
     * For 200x100 the circle is centred at (100, 50) with radius 50, and everything outside it is
     * transparent.
     */
    public Bitmap bitmapSqureToCircle( Bitmap bitmap )
    {
        int IMAGE_WIDTH = bitmap.getWidth();
        int IMAGE_HEIGHT = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap( IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( output );

        // Under SRC_IN only this colour's alpha matters; its RGB value never reaches the output.
        final int color = 0xff424242; // setting the color
        final Paint paint = new Paint();
        final Rect rect = new Rect( 0, 0, IMAGE_WIDTH, IMAGE_HEIGHT );

        paint.setAntiAlias( true );
        canvas.drawARGB( 0, 0, 0, 0 ); // Argb of the canvas background
        paint.setColor( color );
        canvas.drawCircle( IMAGE_WIDTH / 2, IMAGE_HEIGHT / 2, Math.min( IMAGE_WIDTH, IMAGE_HEIGHT ) / 2, paint );
        paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );

        canvas.drawBitmap( bitmap, rect, rect, paint );

        return output;
    }


    /**
     * Same circular crop for a drawable resource, but the radius is width / 2, so for an image
     * wider than tall the circle runs past the top and bottom and those corners are kept.
     */
    public Bitmap bitmapSqureToCircle( int r )
    {
        Bitmap bitmap = BitmapFactory.decodeResource( MainActivity.instance().getResources(), r );
        int IMAGE_WIDTH = bitmap.getWidth();
        int IMAGE_HEIGHT = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap( IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( output );

        final int color = 0xff424242; // setting the color
        final Paint paint = new Paint();
        final Rect rect = new Rect( 0, 0, IMAGE_WIDTH, IMAGE_HEIGHT );

        paint.setAntiAlias( true );
        canvas.drawARGB( 0, 0, 0, 0 ); // Argb of the canvas background
        paint.setColor( color );
        canvas.drawCircle( bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint );
        paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );

        canvas.drawBitmap( bitmap, rect, rect, paint );

        return output;
    }


    /**
     * Compresses the bitmap to JPEG in memory, then inserts a MediaStore row with a fixed title
     * and description and returns that row's URI.
     */
    private Uri getImageUri( Context context, Bitmap b )
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        b.compress( Bitmap.CompressFormat.JPEG, 100, bytes );
        ContentValues values = new ContentValues();
        values.put( MediaStore.Images.Media.TITLE, "Title" );
        values.put( MediaStore.Images.Media.DESCRIPTION, "From Camera" );
        Uri uri = context.getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );

        return uri;
    }


    @Override
    public int getItemCount()
    {
        return mItems.size();
    }


    /**
     * Moves one item by swapping neighbours step by step: from 1 to 3 swaps (1,2) then (2,3), so
     * the item lands at 3 and the old items 2 and 3 shift to 1 and 2.
     */
    @Override
    public void onItemMove( int fromPosition, int toPosition )
    {
        if( fromPosition < toPosition )
        {
            for( int i = fromPosition; i < toPosition; i++ )
            {
                Collections.swap( mItems, i, i + 1 );
            }
        }
        else
        {
            for( int i = fromPosition; i > toPosition; i-- )
            {
                Collections.swap( mItems, i, i - 1 );
            }
        }

        // A single move notification matches the net effect of the swaps, so RecyclerView animates
        // one item instead of several.
        notifyItemMoved( fromPosition, toPosition );
    }


    @Override
    public void onItemDismiss( int position )
    {
        // The adapter's own list is updated and notified first, before the application lookups
        // that may stop early.
        mItems.remove( position );
        notifyItemRemoved( position );

        final MainActivity ma = MainActivity.instance();
        if( ma == null ) return;

        final MyApplication app = (MyApplication) ma.getApplicationContext();

        // The item is taken from the application's list at the same index and removed by object,
        // which assumes both lists were in the same order.
        final BlockListListItems p = app.blockListListItemsArrayList.get( position );

        app.blockListListItemsArrayList.remove( p );

        try
        {
            app.adapter_blockList.notifyItemRemoved( position );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        // The list and the empty-state view are shown in turns, so exactly one of them is visible
        // after each dismissal.
        if( app.blockListListItemsArrayList.size() >= 1 )
        {
            app.recyclerView_blockList.setVisibility( View.VISIBLE );
            app.emptyView_blockList.setVisibility( View.GONE );
        }
        else
        {
            app.recyclerView_blockList.setVisibility( View.GONE );
            app.emptyView_blockList.setVisibility( View.VISIBLE );
        }

        android.util.Log.d( "20200812", "onItemDismiss : " + position );
    }


    @Override
    public int getItemViewType( int position )
    {
        // Position 1 reports type 1 and every other position type 2, but onCreateViewHolder
        // ignores the type, so both still get a ViewHolder2.
        if( position == 1 ) return 1;
        return 2;
    }


    public class ViewHolder
    extends RecyclerView.ViewHolder
    {
        /**
         * Caches the name, phone number, email and profile picture views looked up by the settings
         * ids in the given row view.
         */
        public final View                   mView;
        public final AppCompatTextView      mName;
        public final AppCompatTextView      mPhoneNumber;
        public final AppCompatTextView      mEmail;
        public final AppCompatImageView     mProfilePicture;

        public SettingsListItems            mItem;


        public ViewHolder( View view )
        {
            super( view );
            mView = view;
            mName = (AppCompatTextView) view.findViewById( R.id.settings_name );
            mPhoneNumber = (AppCompatTextView) view.findViewById( R.id.settings_phone_number );
            mEmail = (AppCompatTextView) view.findViewById( R.id.settings_email );
            mProfilePicture = (AppCompatImageView) view.findViewById( R.id.profile_picture );
        }
    }


    public class ViewHolder1
    extends RecyclerView.ViewHolder
    {
        /**
         * Caches a title and a pair of light and dark image views looked up by their ids.
         */
        public final View                   mView;
        public final AppCompatTextView      mTitle;
        public final AppCompatImageView     mImageLight;
        public final AppCompatImageView     mImageDark;

        public SettingsListItems            mItem;


        public ViewHolder1( View view )
        {
            super( view );
            mView = view;
            mTitle = (AppCompatTextView) view.findViewById( R.id.settings_title );
            mImageLight = (AppCompatImageView) view.findViewById( R.id.imageview_light );
            mImageDark = (AppCompatImageView) view.findViewById( R.id.imageview_dark );
        }
    }


    public class ViewHolder2
    extends RecyclerView.ViewHolder
    {
        /**
         * Holds the block-list row's views, looked up once per inflated row, so each bind reuses
         * them instead of searching again.
         */
        public final View                   mView;
        public final AppCompatTextView      mPhoneNumber;
        public final AppCompatImageView     mPicture;
        public final AppCompatImageView     mTrash;
        public final LinearLayoutCompat     mTrashLinearLayoutCompat;
        public final AppCompatTextView      mAbbreviation;

        public BlockListListItems           mItem;


        public ViewHolder2( View view )
        {
            super( view );
            mView = view;
            mPhoneNumber                        = (AppCompatTextView)   view.findViewById( R.id.block_list_phone_number );
            mPicture                            = (AppCompatImageView)  view.findViewById( R.id.block_list_picture );
            mTrash                              = (AppCompatImageView)  view.findViewById( R.id.block_list_trash );
            mTrashLinearLayoutCompat            = (LinearLayoutCompat)  view.findViewById( R.id.block_list_trash_linearLayoutCompat );
            mAbbreviation                       = (AppCompatTextView)   view.findViewById( R.id.block_list_phone_name_abbreviation );
        }
    }
}
