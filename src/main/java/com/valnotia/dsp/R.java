package com.valnotia.dsp;

/**
 * Wrapper class for resource IDs.
 */
public final class R {

    public static final class array {
        public static final int freqlistentries=0x7f070000;
        public static final int freqlistvalues=0x7f070001;
        public static final int pref_example_list_titles=0x7f070004;
        public static final int pref_example_list_values=0x7f070005;
        public static final int pref_sync_frequency_titles=0x7f070006;
        public static final int pref_sync_frequency_values=0x7f070007;
        public static final int volumeEntries=0x7f070002;
        public static final int volumeValues=0x7f070003;
    }
    public static final class anim {
        public static final int left_in=0x7f040000;
        public static final int left_out=0x7f040001;
        public static final int right_in=0x7f040002;
        public static final int right_out=0x7f040003;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int bg4=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int mbg0=0x7f020002;
        public static final int mbg1=0x7f020003;
        public static final int mbg2=0x7f020004;
        public static final int mbg3=0x7f020005;
        public static final int mbg4=0x7f020006;
        public static final int mbg5=0x7f020007;
        public static final int mbg6=0x7f020008;
        public static final int round_button=0x7f020009;
        public static final int rounded_corner=0x7f02000a;
    }
    public static final class id {
        public static final int action_addpractice=0x7f0c001a;
        public static final int action_settings=0x7f0c0019;
        public static final int action_timer=0x7f0c001b;
        public static final int browseButton=0x7f0c0017;
        public static final int browse_practice_view=0x7f0c0002;
        public static final int button2=0x7f0c0007;
        public static final int buttonLock=0x7f0c0004;
        public static final int checkBox1=0x7f0c0015;
        public static final int chime1Time=0x7f0c0018;
        public static final int chimeIntervalEdit=0x7f0c0012;
        public static final int chronometer1=0x7f0c0013;
        public static final int customIntervalLabel=0x7f0c0011;
        public static final int lockStatusMain=0x7f0c0008;
        public static final int mainLayout=0x7f0c0005;
        public static final int pLockStatus=0x7f0c000c;
        public static final int pager=0x7f0c0000;
        public static final int pager_title_strip=0x7f0c0001;
        public static final int practiceBrowseView=0x7f0c0003;
        public static final int ptextToday=0x7f0c000a;
        public static final int radio11min=0x7f0c000e;
        public static final int radio31min=0x7f0c000f;
        public static final int radioGroup1=0x7f0c000d;
        public static final int radioManual=0x7f0c0010;
        public static final int section_label=0x7f0c0016;
        public static final int soundChime1Text=0x7f0c0006;
        public static final int startTimerButton=0x7f0c0009;
        public static final int stopTimerButton=0x7f0c0014;
        public static final int textView2=0x7f0c000b;
    }
    public static final class layout {
        public static final int activity_browse=0x7f030000;
        public static final int activity_browse_practice=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_practice=0x7f030003;
        public static final int activity_settings=0x7f030004;
        public static final int activity_timer=0x7f030005;
        public static final int fragment_browse_dummy=0x7f030006;
    }
    public static final class menu {
        public static final int browse_practice=0x7f0b0000;
        public static final int main=0x7f0b0001;
        public static final int settings=0x7f0b0002;
        public static final int timer=0x7f0b0003;
    }
    public static final class raw {
        public static final int bell=0x7f060000;
        public static final int bensound_relaxing=0x7f060001;
    }
    public static final class string {
        public static final int action_addpractice=0x7f090002;
        public static final int action_browse_practices=0x7f090021;
        public static final int action_settings=0x7f090001;
        public static final int action_timer=0x7f090003;
        public static final int alarm_service_name=0x7f090017;
        public static final int app_name=0x7f090000;
        public static final int begin=0x7f09001d;
        public static final int delete=0x7f09001c;
        public static final int dismiss=0x7f090019;
        public static final int enter_my_practice=0x7f090028;
        public static final int firsthelp=0x7f090025;
        public static final int firsthelpshort=0x7f090026;
        public static final int hello_world=0x7f090020;
        public static final int only_mine=0x7f090014;
        public static final int only_mine_summ=0x7f090015;
        public static final int pref_default_display_name=0x7f090030;
        public static final int pref_description_social_recommendations=0x7f09002e;
        public static final int pref_frequency=0x7f09000c;
        public static final int pref_frequency_summ=0x7f09000d;
        public static final int pref_header_data_sync=0x7f090032;
        public static final int pref_header_general=0x7f09002c;
        public static final int pref_header_notifications=0x7f090035;
        public static final int pref_reminder=0x7f09000a;
        public static final int pref_reminder_summ=0x7f09000b;
        public static final int pref_ringtone_silent=0x7f090038;
        public static final int pref_sound=0x7f090004;
        public static final int pref_sound_summ=0x7f090005;
        public static final int pref_start_time=0x7f09000e;
        public static final int pref_start_time_summ=0x7f09000f;
        public static final int pref_stop_time=0x7f090010;
        public static final int pref_stop_time_summ=0x7f090011;
        public static final int pref_title_add_friends_to_messages=0x7f090031;
        public static final int pref_title_display_name=0x7f09002f;
        public static final int pref_title_new_message_notifications=0x7f090036;
        public static final int pref_title_ringtone=0x7f090037;
        public static final int pref_title_social_recommendations=0x7f09002d;
        public static final int pref_title_sync_frequency=0x7f090033;
        public static final int pref_title_system_sync_settings=0x7f090034;
        public static final int pref_title_vibrate=0x7f090039;
        public static final int pref_vibrate=0x7f090008;
        public static final int pref_vibrate_summ=0x7f090009;
        public static final int pref_volume=0x7f090006;
        public static final int pref_volume_summ=0x7f090007;
        public static final int pref_weekend=0x7f090012;
        public static final int pref_weekend_summ=0x7f090013;
        public static final int save=0x7f09001b;
        public static final int select=0x7f09001a;
        public static final int start=0x7f09001e;
        public static final int stop=0x7f09001f;
        public static final int title_activity_browse=0x7f090027;
        public static final int title_activity_browse_practice=0x7f090022;
        public static final int title_activity_no_ui=0x7f090016;
        public static final int title_activity_practice=0x7f090018;
        public static final int title_activity_settings=0x7f09002b;
        public static final int title_activity_timer=0x7f09002a;
        public static final int today=0x7f090023;
        public static final int view_my_practice=0x7f090029;
        public static final int welcome=0x7f090024;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
    public static final class xml {
        public static final int pref_data_sync=0x7f050000;
        public static final int pref_general=0x7f050001;
        public static final int pref_headers=0x7f050002;
        public static final int pref_notification=0x7f050003;
        public static final int preferences=0x7f050004;
    }
}
