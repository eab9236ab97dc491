/*
 * Holds compile-time int constants that the popup activities pass to findViewById. They use
 * popuptitle, appname, rewardvalue, getbutton, appicon, rewardicon and closebutton in
 * XPromoActivity, and appname, rewardvalue, collectbutton, appicon and rewardicon in
 * XPromoCollectActivity. Each value must match an id in the layout that activity inflates. If one
 * does not match, findViewById returns null and the following setTypeface, setText or
 * setOnClickListener call throws a NullPointerException. The values are static final ints, so they
 * are copied into the calling classes when those are compiled. A changed value takes effect only
 * after the activities are recompiled as well. Most constants here are never referenced by the
 * activities shown.
 */
package com.calsaza.popxpromosdk;

public final class ViewIds {
	    public static final int action_bar = 2131623979;
	    public static final int action_bar_activity_content = 2131623936;
	    public static final int action_bar_container = 2131623978;
	    public static final int action_bar_overlay_layout = 2131623982;
	    public static final int action_bar_root = 2131623977;
	    public static final int action_bar_subtitle = 2131623986;
	    public static final int action_bar_title = 2131623985;
	    public static final int action_context_bar = 2131623980;
	    public static final int action_menu_divider = 2131623937;
	    public static final int action_menu_presenter = 2131623938;
	    public static final int action_mode_close_button = 2131623987;
	    public static final int activity_chooser_view_content = 2131623988;
	    public static final int always = 2131623959;
	    /**
	     * Shared by both activities as the view whose image an image task loads from the app's
	     * icon URL.
	     */
	    public static final int appicon = 2131624046;
	    /**
	     * Both activities look up this id and set the promoted app's name in bold.
	     */
	    public static final int appname = 2131624047;
	    public static final int beginning = 2131623953;
	    public static final int checkbox = 2131623996;
	    /**
	     * Only XPromoActivity uses this, to postpone the next popup and finish.
	     */
	    public static final int closebutton = 2131624012;
	    public static final int coiniconlayout = 2131624042;
	    public static final int collapseActionView = 2131623960;
	    /**
	     * Only XPromoCollectActivity uses this; its click records the install and returns
	     * RESULT_OK.
	     */
	    public static final int collectbutton = 2131624048;
	    public static final int default_activity_button = 2131623991;
	    public static final int dialog = 2131623964;
	    public static final int disableHome = 2131623947;
	    public static final int dropdown = 2131623965;
	    public static final int edit_query = 2131623999;
	    public static final int end = 2131623954;
	    public static final int expand_activities_button = 2131623989;
	    public static final int expanded_menu = 2131623995;
	    /**
	     * Only XPromoActivity uses this; its click records the click, pings, and opens the store
	     * URL.
	     */
	    public static final int getbutton = 2131624080;
	    public static final int home = 2131623940;
	    public static final int homeAsUp = 2131623948;
	    public static final int icon = 2131623993;
	    public static final int ifRoom = 2131623961;
	    public static final int image = 2131623990;
	    public static final int listMode = 2131623944;
	    public static final int list_item = 2131623992;
	    public static final int middle = 2131623955;
	    public static final int never = 2131623962;
	    public static final int none = 2131623956;
	    public static final int normal = 2131623945;
	    public static final int popupbackgroundlayout = 2131624038;
	    public static final int popupinnerlayout = 2131624041;
	    public static final int popuplayout = 2131624040;
	    public static final int popuplayoutheader = 2131624078;
	    public static final int popupmainlayout = 2131624039;
	    public static final int popuptitle = 2131624079;
	    public static final int progress_circular = 2131623942;
	    public static final int progress_horizontal = 2131623943;
	    public static final int radio = 2131623998;
	    public static final int rewardicon = 2131624043;
	    public static final int rewardvalue = 2131624044;
	    public static final int search_badge = 2131624001;
	    public static final int search_bar = 2131624000;
	    public static final int search_button = 2131624002;
	    public static final int search_close_btn = 2131624007;
	    public static final int search_edit_frame = 2131624003;
	    public static final int search_go_btn = 2131624009;
	    public static final int search_mag_icon = 2131624004;
	    public static final int search_plate = 2131624005;
	    public static final int search_src_text = 2131624006;
	    public static final int search_voice_btn = 2131624010;
	    public static final int shortcut = 2131623997;
	    public static final int showCustom = 2131623949;
	    public static final int showHome = 2131623950;
	    public static final int showTitle = 2131623951;
	    public static final int split_action_bar = 2131623981;
	    public static final int submit_area = 2131624008;
	    public static final int tabMode = 2131623946;
	    public static final int thanks = 2131624045;
	    public static final int title = 2131623994;
	    public static final int top_action_bar = 2131623983;
	    public static final int up = 2131623984;
	    public static final int useLogo = 2131623952;
	    public static final int withText = 2131623963;

}
