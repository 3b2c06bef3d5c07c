package app.lanrenia.centylograf;

public final class R {
    public static final class anim {
        public static final int controlls_bottom_in=0x7f040000;
        public static final int controlls_bottom_out=0x7f040001;
        public static final int controlls_in=0x7f040002;
        public static final int controlls_out=0x7f040003;
    }
    public static final class array {
        public static final int child_gender_arr=0x7f060000;
        public static final int units=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int zoomin=0x7f020001;
        public static final int zoomout=0x7f020002;
    }
    public static final class id {
        public static final int DILeftTimeLabel=0x7f080009;
        public static final int DITableLayout=0x7f080001;
        public static final int Gallery01=0x7f08000c;
        public static final int TextView01=0x7f08001f;
        public static final int about_credits=0x7f080000;
        public static final int btn_confirm=0x7f08001d;
        public static final int btn_meas_confirm=0x7f080017;
        public static final int btn_set_birthday=0x7f08001c;
        public static final int btn_set_measurement_date=0x7f080014;
        public static final int btn_unit_confirm=0x7f080022;
        public static final int camera_preview=0x7f08000b;
        public static final int centgraphview=0x7f08000f;
        public static final int centile_info_row=0x7f080008;
        public static final int centile_info_value=0x7f08000a;
        public static final int child_lenght=0x7f080016;
        public static final int child_weight=0x7f080015;
        public static final int child_weight_oz=0x7f080018;
        public static final int controlls_panel_bottom=0x7f080013;
        public static final int controlls_panel_top=0x7f080011;
        public static final int gender_spinner=0x7f08001b;
        public static final int graph_spinner=0x7f08000e;
        public static final int measurement_item=0x7f080019;
        public static final int menu_about=0x7f080025;
        public static final int menu_add_measurement=0x7f080023;
        public static final int menu_delete_all=0x7f080026;
        public static final int menu_delete_measurement=0x7f080027;
        public static final int menu_delete_profile=0x7f08002b;
        public static final int menu_edit_profile=0x7f08002a;
        public static final int menu_new_profile=0x7f080028;
        public static final int menu_profile_measurements_edit=0x7f080029;
        public static final int menu_set_unit=0x7f080024;
        public static final int profile_name=0x7f08001a;
        public static final int profiles_item=0x7f08001e;
        public static final int radio_unit_imperial=0x7f080021;
        public static final int radio_unit_metric=0x7f080020;
        public static final int stub_controlls_bottom=0x7f080012;
        public static final int stub_controlls_top=0x7f080010;
        public static final int x_info_label=0x7f080003;
        public static final int x_info_row=0x7f080002;
        public static final int x_info_value=0x7f080004;
        public static final int y_info_label=0x7f080006;
        public static final int y_info_row=0x7f080005;
        public static final int y_info_value=0x7f080007;
        public static final int zoom_controls=0x7f08000d;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int about_point=0x7f030001;
        public static final int camera_layout=0x7f030002;
        public static final int controlls_layout_bottom=0x7f030003;
        public static final int controlls_layout_top=0x7f030004;
        public static final int graph_layout=0x7f030005;
        public static final int measurement_edit=0x7f030006;
        public static final int measurement_edit_us=0x7f030007;
        public static final int measurements_list=0x7f030008;
        public static final int measurements_row=0x7f030009;
        public static final int profile_edit=0x7f03000a;
        public static final int profiles_list=0x7f03000b;
        public static final int profiles_row=0x7f03000c;
        public static final int unit_selector=0x7f03000d;
    }
    public static final class menu {
        public static final int main_menu=0x7f070000;
        public static final int measurement_menu=0x7f070001;
        public static final int measurement_menu_context=0x7f070002;
        public static final int profile_menu=0x7f070003;
        public static final int profile_menu_context=0x7f070004;
    }
    public static final class string {
        public static final int app_credits=0x7f050024;
        public static final int app_descrip=0x7f050023;
        public static final int app_name=0x7f050000;
        public static final int birthday_wrong_before=0x7f050021;
        public static final int bitrthday_wrong_after=0x7f050020;
        public static final int btn_confirm=0x7f050008;
        public static final int btn_set_date=0x7f050009;
        public static final int centile_info_label=0x7f050019;
        public static final int centile_info_value_above=0x7f05001d;
        public static final int centile_info_value_below=0x7f05001e;
        public static final int centile_info_value_between=0x7f05001f;
        public static final int child_birthday=0x7f050007;
        public static final int child_gender=0x7f050006;
        public static final int child_lenght=0x7f05000d;
        public static final int child_length_imperial=0x7f050031;
        public static final int child_weight=0x7f05000c;
        public static final int child_weight_imperial=0x7f050030;
        public static final int choose_gender=0x7f05000b;
        public static final int choose_graph=0x7f050015;
        public static final int length_unit_cm=0x7f050028;
        public static final int length_unit_inch=0x7f050029;
        public static final int measurement_date=0x7f05000e;
        public static final int menu_about=0x7f050025;
        public static final int menu_add_measurement=0x7f050003;
        public static final int menu_delete_all=0x7f050010;
        public static final int menu_delete_measurement=0x7f050011;
        public static final int menu_delete_profile=0x7f050002;
        public static final int menu_edit_profile=0x7f05000f;
        public static final int menu_new_profile=0x7f050001;
        public static final int menu_profile_measurements_edit=0x7f050013;
        public static final int menu_set_unit=0x7f05002b;
        public static final int no_measurements_msg=0x7f050012;
        public static final int no_profiles_msg=0x7f050004;
        public static final int out_of_range_msg=0x7f050022;
        public static final int point_descrip=0x7f050016;
        public static final int profile_name=0x7f050005;
        public static final int profile_settings=0x7f05000a;
        public static final int select_unit_system=0x7f050026;
        public static final int spinner_length_suffix=0x7f050018;
        public static final int spinner_length_suffix_us=0x7f05002d;
        public static final int spinner_weight_suffix=0x7f050017;
        public static final int spinner_weight_suffix_us=0x7f05002c;
        public static final int unit_imperial=0x7f05002e;
        public static final int unit_metric=0x7f05002f;
        public static final int unnamed_profile=0x7f050014;
        public static final int weight_unit_kg=0x7f05002a;
        public static final int weight_unit_pound=0x7f050027;
        public static final int x_info_label=0x7f05001c;
        public static final int y_info_label_length=0x7f05001b;
        public static final int y_info_label_length_us=0x7f050033;
        public static final int y_info_label_weight=0x7f05001a;
        public static final int y_info_label_weight_us=0x7f050032;
    }
}
