/*
 * Drawer-based parent for the app's main screens, picking the seller or buyer layout from the
 * cached FirebaseHandler.userObj and sending users with no cached profile to SignInActivity.
 * onCreate wires the drawer toggle and the drawer rows, asks FirebaseHandler for the profile, and
 * writes this device's FCM token under users/<uid>/token. The setContentView overrides place a
 * subclass layout inside the view_stub frame of that base layout, so subclasses must call
 * setContentView after super.onCreate. When the profile arrives, onMyProfileReceived fills the
 * drawer header. Logout removes the token, signs out and clears the static profile state.
 */
package com.ralvabex.ethioproperties.Activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvabex.ethioproperties.Activities.Buyer.FavoritesActivity;
import com.ralvabex.ethioproperties.Activities.Buyer.FindAgentsActivity;
import com.ralvabex.ethioproperties.Activities.Buyer.GetPreApprovedActivity;
import com.ralvabex.ethioproperties.Activities.Seller.AddNewPropertyActivity;
import com.ralvabex.ethioproperties.Activities.Seller.FilterActivity;
import com.ralvabex.ethioproperties.Activities.Seller.MyPropertiesActivity;
import com.ralvabex.ethioproperties.Classes.GlideApp;
import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;
import com.ralvabex.ethioproperties.Models.UserObj;
import com.ralvabex.ethioproperties.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class BaseActivityWithDrawer
                                      extends BaseActivity
                                      implements MenuItem.OnMenuItemClickListener
{
    private static final String TAG = "BaseActiWithDrawerBuyer";
    private NavigationView navigation_view;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Separate from BaseActivity's private dialog. This class's hideProgressDialog dismisses only
     * this one, not a dialog opened through showProgressDialog(Context).
     */
    private ProgressDialog mProgressDialog;
    private Menu drawerMenu;
    private FrameLayout view_stub;

    CircleImageView profileCircleImageView;
    TextView profile_name_TV;
    LinearLayout profileLL,messagesLL,searchHomesLL,favoritesLL,getPreApprovedLL,
                 findAgentsLL,helpLL,logoutLL,addNewPropertyLL,myPropertiesLL;
    /**
     * Shadows the field of the same name in BaseActivity; the instance built in onCreate is stored
     * only here.
     */
    FirebaseHandler firebaseHandler;
    BroadcastReceiver broadcastReceiver,broadcastReceiverNotificationCount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        // Returning right after finish() leaves view_stub null. The subclass's later
        // setContentView calls then add nothing, so no subclass views are built for an activity
        // that is closing.
        if (FirebaseHandler.userObj == null) {

            startActivity(new Intent(this, SignInActivity.class));
            finish();
            return;
        }
        if (FirebaseHandler.userObj.getSeller())
        {
            // Calls the inherited setContentView directly, because this class's override only adds
            // into view_stub, which is still null at this point.
            super.setContentView(R.layout.app_base_layout_seller);
        }else
        {
            super.setContentView(R.layout.app_base_layout_buyer);
        }
        view_stub = findViewById(R.id.view_stub);
        navigation_view = findViewById(R.id.navigation_customer);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The two zeros are the resource ids of the accessibility strings for opening and closing
        // the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,0, 0);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Shows the home button, which the toggle turns into the drawer indicator and handles in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setIdsBase();
        setListenersBase();
        firebaseHandler =new  FirebaseHandler(this);
        // Set before getMyProfile so the result is delivered to this activity's
        // onMyProfileReceived.
        firebaseHandler.firebaseCallbacks =this;
        firebaseHandler.getMyProfile();
        // Needs a signed-in user, because it builds the database path from getUid().
        generateFCMToken();

        drawerMenu = navigation_view.getMenu();
        // Routes every item of the navigation view's menu to onMenuItemClick.
        for (int i = 0; i < drawerMenu.size(); i++) {
            drawerMenu.getItem(i).setOnMenuItemClickListener(this);
        }
    }


    /**
     * Loads the image from the URL in the static userObj, with a light grey placeholder while
     * loading. Any exception, for example when userObj has been cleared, is only printed.
     */
    void setProfilePic()
    {
        try
        {
            GlideApp.with(this).load(FirebaseHandler.userObj.getUrl()).placeholder(R.color.grey_light).into(profileCircleImageView);
        }
        catch (Exception e){e.printStackTrace();}
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restore so the indicator matches whether the drawer was left open or
        // closed.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update its indicator after rotation or other configuration
        // changes.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    @Override
    public void setContentView(int resLayoutId)
    {
        // Adds the subclass layout as a child of the frame instead of replacing the window
        // content, which keeps the drawer and its header in place.
        if(view_stub != null)
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Inflated with view_stub as parent but not attached, so the MATCH_PARENT params
            // passed to addView decide its size.
            View stubView = inflater.inflate(resLayoutId, view_stub, false);
            view_stub.addView(stubView, params);
        }
    }
    @Override
    public void setContentView(View view)
    {
        if(view_stub != null)
        {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view_stub.addView(view, params);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        if(view_stub != null) {
            // Keeps the caller's params rather than forcing MATCH_PARENT like the other two
            // overloads do.
            view_stub.addView(view, params);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle your other action bar items...
        switch (item.getItemId())
        {
            // add_new_btn and filter_btn come from option menus that subclasses inflate. After
            // starting the screen, control still falls through to the superclass result.
            case R.id.add_new_btn:
            {
                startActivity(new Intent(BaseActivityWithDrawer.this,AddNewPropertyActivity.class));
                break;
            }
            case R.id.filter_btn:
            {
                startActivity(new Intent(BaseActivityWithDrawer.this,FilterActivity.class));
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        menuItem.getItemId();
        // Returning false leaves the click unconsumed, so the menu's default handling still runs.
        return false;
    }

    /**
     * Rows used in both roles must exist in both layouts. Seller-only or buyer-only rows may be
     * null in the other layout and are only touched in the matching branch of setListenersBase.
     */
    void setIdsBase()
    {
        profileCircleImageView=findViewById(R.id.profile_CircleImageView_drawer);
        profile_name_TV=findViewById(R.id.profile_name_tv_drawer);
        profileLL=findViewById(R.id.profile_linear_layout_drawer);
        messagesLL=findViewById(R.id.messages_linear_layout_drawer_Buyer);
        searchHomesLL=findViewById(R.id.searchhomes_linear_layout_drawer_Buyer);
        favoritesLL=findViewById(R.id.favorites_linear_layout_drawer_Buyer);
        getPreApprovedLL=findViewById(R.id.get_pre_approved_linear_layout_drawer_Buyer);
        findAgentsLL=findViewById(R.id.find_agent_linear_layout_drawer_Buyer);
        helpLL=findViewById(R.id.help_linear_layout_drawer_Buyer);
        logoutLL=findViewById(R.id.logout_linear_layout_drawer);
        addNewPropertyLL=findViewById(R.id.add_new_property_linear_layout_drawer_Seller);
        myPropertiesLL=findViewById(R.id.my_properties_linear_layout_drawer_Seller);
    }
    void setListenersBase()
    {
        // Unlike the other rows, profile does not call finish(), so back returns to this screen.
        profileLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BaseActivityWithDrawer.this,EditProfileActivity.class));

            }
        });
        messagesLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() makes each drawer destination replace the current screen instead of
                // stacking on it.
                startActivity(new Intent(BaseActivityWithDrawer.this,ChatListActivity.class));
                finish();
            }
        });
        searchHomesLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BaseActivityWithDrawer.this,SearchHomeActivity.class));
                finish();
            }
        });
        helpLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BaseActivityWithDrawer.this,HelpActivity.class));
                finish();
            }
        });
        logoutLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The token is removed before signOut because getUid() needs the current user,
                    // and getCurrentUser() is null after signing out. If any step throws, the
                    // remaining steps are skipped.
                    FirebaseDatabase.getInstance().getReference("users/" + getUid() + "/token").removeValue();
                    FirebaseAuth.getInstance().signOut();
                    // Clearing the static profile makes any later BaseActivityWithDrawer.onCreate
                    // redirect to SignInActivity until the profile is loaded again.
                    FirebaseHandler.userObj = null;
                    FirebaseHandler.profilevalueEventListener = null;
                    startActivity(new Intent(BaseActivityWithDrawer.this, SignInActivity.class));
                    finish();
                }
                catch (Exception e){e.printStackTrace();}

            }
        });

        // Same role check as the layout choice in onCreate, so each branch only touches rows that
        // exist in that role's layout.
        if (!FirebaseHandler.userObj.getSeller())
        {
            favoritesLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(BaseActivityWithDrawer.this,FavoritesActivity.class));
                    finish();
                }
            });
            getPreApprovedLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(BaseActivityWithDrawer.this,GetPreApprovedActivity.class));
                    finish();
                }
            });
            findAgentsLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(BaseActivityWithDrawer.this,FindAgentsActivity.class));
                    finish();
                }
            });
        }else
        {

            addNewPropertyLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(BaseActivityWithDrawer.this,AddNewPropertyActivity.class));
                    finish();
                }
            });
            myPropertiesLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(BaseActivityWithDrawer.this,MyPropertiesActivity.class));
                    finish();
                }
            });
        }
    }

    /**
     * Unlike BaseActivity's version, show() is not wrapped in try/catch here, so an exception from
     * it reaches the caller.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Loading...");
        }
        mProgressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public String getUid()
    {
        // Same value as BaseActivity.getUid without its logging. It still requires a signed-in
        // user.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closes the drawer if it is open on the start edge; otherwise back behaves normally.
        if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void setCustomTitleBar(String title)
    {
        ActionBar aBar = getSupportActionBar();
        aBar.setBackgroundDrawable(getResources().getDrawable(R.color.colorPrimary));
        View viewActionBar = getLayoutInflater().inflate(R.layout.custom_title_actionbar,null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        TextView textviewTitle = viewActionBar.findViewById(R.id.myTitle);
        textviewTitle.setText(title);
        aBar.setCustomView(viewActionBar,params);
        aBar.setDisplayShowCustomEnabled(true);
        aBar.setDisplayShowTitleEnabled(false);
    }
    void generateFCMToken()
    {
        // Writes the token to users/<uid>/token, where sendPushToId reads it and logout removes it.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // FirebaseInstanceId.getToken() can return null before a token has been generated, and
        // setValue(null) deletes the token node.
        FirebaseDatabase.getInstance().getReference("users/" + getUid()).child("token").setValue(refreshedToken);
        Log.d(TAG, "fcm token generated:" + refreshedToken);
    }
    @Override
    public void onMyProfileReceived(UserObj userObj)
    {
        Log.d(TAG, "onMyProfileReceived: ");
        // The picture is read from the static FirebaseHandler.userObj, while the name comes from
        // the userObj passed in.
        setProfilePic();
        profile_name_TV.setText(userObj.getName());
    }
}
