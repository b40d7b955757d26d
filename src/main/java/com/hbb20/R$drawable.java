/*
 * Maps drawable resource names to fixed int identifiers, one public static final int field per
 * name, so other code can refer to an image through a checked Java name instead of a raw number.
 * There are no methods and no instance state, so callers read the fields directly and nothing has
 * to be called or set up first. Every value is a literal, which makes each field a compile-time
 * constant that javac copies into the referring class; changing a value here does not change
 * callers already compiled against the old one. The values strictly ascend in declaration order,
 * from the first field to the last.
 */
package com.hbb20;

/**
 * Final, with only static members, so it cannot be subclassed and an instance adds nothing; the
 * 352 fields are read as R$drawable.name. Each value is a constant expression and no two are
 * equal, so any of them can serve as a case label in a Java switch without a duplicate-label
 * compile error.
 */
public final class R$drawable {
    /**
     * The abc_ group runs from 0x7f08000e to 0x7f080063, so its 84 names sit in a span of 86
     * values with two unnamed holes. As a worked conversion, 0x7f08000e is 2130706432 + 524288 +
     * 14 = 2131230734 in decimal, the form a log or debugger often prints.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08000e;
    public static final int abc_action_bar_item_background_material = 0x7f08000f;
    public static final int abc_btn_borderless_material = 0x7f080010;
    public static final int abc_btn_check_material = 0x7f080011;
    /**
     * 0x7f080012 lies between the value above and this one but belongs to no field here, so code
     * that walks ids by adding one must expect numbers this class does not name.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080013;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080014;
    public static final int abc_btn_colored_material = 0x7f080015;
    public static final int abc_btn_default_mtrl_shape = 0x7f080016;
    public static final int abc_btn_radio_material = 0x7f080017;
    /**
     * The same kind of hole: 0x7f080018 is skipped between abc_btn_radio_material and this entry.
     */
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080019;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08001a;
    /**
     * The numeric suffixes in these names do not map to the ids: _00001 and _00012 take adjacent
     * values 0x7f08001b and 0x7f08001c, so an id cannot be computed from a suffix.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08001b;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08001c;
    public static final int abc_cab_background_internal_bg = 0x7f08001d;
    public static final int abc_cab_background_top_material = 0x7f08001e;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f08001f;
    public static final int abc_control_background_material = 0x7f080020;
    public static final int abc_dialog_material_background = 0x7f080021;
    public static final int abc_edit_text_material = 0x7f080022;
    public static final int abc_ic_ab_back_material = 0x7f080023;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080024;
    public static final int abc_ic_clear_material = 0x7f080025;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080026;
    public static final int abc_ic_go_search_api_material = 0x7f080027;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080028;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080029;
    public static final int abc_ic_menu_overflow_material = 0x7f08002a;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08002b;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08002c;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08002d;
    public static final int abc_ic_search_api_material = 0x7f08002e;
    public static final int abc_ic_star_black_16dp = 0x7f08002f;
    public static final int abc_ic_star_black_36dp = 0x7f080030;
    public static final int abc_ic_star_black_48dp = 0x7f080031;
    public static final int abc_ic_star_half_black_16dp = 0x7f080032;
    public static final int abc_ic_star_half_black_36dp = 0x7f080033;
    public static final int abc_ic_star_half_black_48dp = 0x7f080034;
    public static final int abc_ic_voice_search_api_material = 0x7f080035;
    public static final int abc_item_background_holo_dark = 0x7f080036;
    public static final int abc_item_background_holo_light = 0x7f080037;
    public static final int abc_list_divider_material = 0x7f080038;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080039;
    public static final int abc_list_focused_holo = 0x7f08003a;
    public static final int abc_list_longpressed_holo = 0x7f08003b;
    public static final int abc_list_pressed_holo_dark = 0x7f08003c;
    public static final int abc_list_pressed_holo_light = 0x7f08003d;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f08003e;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f08003f;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080040;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080041;
    public static final int abc_list_selector_holo_dark = 0x7f080042;
    public static final int abc_list_selector_holo_light = 0x7f080043;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080044;
    public static final int abc_popup_background_mtrl_mult = 0x7f080045;
    public static final int abc_ratingbar_indicator_material = 0x7f080046;
    public static final int abc_ratingbar_material = 0x7f080047;
    public static final int abc_ratingbar_small_material = 0x7f080048;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080049;
    /**
     * Likewise _000 and _005 take the adjacent values 0x7f08004a and 0x7f08004b, not values five
     * apart.
     */
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08004a;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08004b;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08004c;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f08004d;
    public static final int abc_seekbar_thumb_material = 0x7f08004e;
    public static final int abc_seekbar_tick_mark_material = 0x7f08004f;
    public static final int abc_seekbar_track_material = 0x7f080050;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080051;
    public static final int abc_spinner_textfield_background_material = 0x7f080052;
    public static final int abc_switch_thumb_material = 0x7f080053;
    public static final int abc_switch_track_mtrl_alpha = 0x7f080054;
    public static final int abc_tab_indicator_material = 0x7f080055;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080056;
    public static final int abc_text_cursor_material = 0x7f080057;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080058;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f080059;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f08005a;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f08005b;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f08005c;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f08005d;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f08005e;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f08005f;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080060;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080061;
    public static final int abc_textfield_search_material = 0x7f080062;
    /**
     * Last abc_ entry; the next field jumps from 0x7f080063 to 0x7f0800f2, leaving 142 values
     * between the two with no field in this class.
     */
    public static final int abc_vector_test = 0x7f080063;
    /**
     * The three ccp_ entries take the consecutive values 0x7f0800f2 to 0x7f0800f4.
     */
    public static final int ccp_down_arrow = 0x7f0800f2;
    public static final int ccp_ic_arrow_drop_down = 0x7f0800f3;
    public static final int ccp_selectable_bg = 0x7f0800f4;
    /**
     * The double underscore after fastscroll is part of the field name as written, so references
     * must spell it the same way; the two entries take 0x7f0801b5 and 0x7f0801b6.
     */
    public static final int fastscroll__default_bubble = 0x7f0801b5;
    public static final int fastscroll__default_handle = 0x7f0801b6;
    /**
     * The flag_ run holds 247 names spread over 0x7f0801bf to 0x7f0802b7, a span of 249 values.
     * The two unnamed values are 0x7f0801c1 and 0x7f080265, and every other step in the run is
     * exactly one. A range test on those bounds therefore admits every flag_ field, including
     * flag_transparent, plus those two unnamed values.
     */
    public static final int flag_afghanistan = 0x7f0801bf;
    public static final int flag_aland = 0x7f0801c0;
    /**
     * 0x7f0801c1, between flag_aland and this field, is the first hole in the flag_ run.
     */
    public static final int flag_albania = 0x7f0801c2;
    public static final int flag_algeria = 0x7f0801c3;
    public static final int flag_american_samoa = 0x7f0801c4;
    public static final int flag_andorra = 0x7f0801c5;
    public static final int flag_angola = 0x7f0801c6;
    public static final int flag_anguilla = 0x7f0801c7;
    public static final int flag_antarctica = 0x7f0801c8;
    public static final int flag_antigua_and_barbuda = 0x7f0801c9;
    public static final int flag_argentina = 0x7f0801ca;
    public static final int flag_armenia = 0x7f0801cb;
    public static final int flag_aruba = 0x7f0801cc;
    public static final int flag_australia = 0x7f0801cd;
    public static final int flag_austria = 0x7f0801ce;
    public static final int flag_azerbaijan = 0x7f0801cf;
    public static final int flag_bahamas = 0x7f0801d0;
    public static final int flag_bahrain = 0x7f0801d1;
    public static final int flag_bangladesh = 0x7f0801d2;
    public static final int flag_barbados = 0x7f0801d3;
    public static final int flag_belarus = 0x7f0801d4;
    public static final int flag_belgium = 0x7f0801d5;
    public static final int flag_belize = 0x7f0801d6;
    public static final int flag_benin = 0x7f0801d7;
    public static final int flag_bermuda = 0x7f0801d8;
    public static final int flag_bhutan = 0x7f0801d9;
    public static final int flag_bolivia = 0x7f0801da;
    public static final int flag_bosnia = 0x7f0801db;
    public static final int flag_botswana = 0x7f0801dc;
    public static final int flag_brazil = 0x7f0801dd;
    public static final int flag_british_indian_ocean_territory = 0x7f0801de;
    public static final int flag_british_virgin_islands = 0x7f0801df;
    public static final int flag_brunei = 0x7f0801e0;
    public static final int flag_bulgaria = 0x7f0801e1;
    public static final int flag_burkina_faso = 0x7f0801e2;
    public static final int flag_burundi = 0x7f0801e3;
    public static final int flag_cambodia = 0x7f0801e4;
    public static final int flag_cameroon = 0x7f0801e5;
    public static final int flag_canada = 0x7f0801e6;
    public static final int flag_cape_verde = 0x7f0801e7;
    public static final int flag_cayman_islands = 0x7f0801e8;
    public static final int flag_central_african_republic = 0x7f0801e9;
    public static final int flag_chad = 0x7f0801ea;
    public static final int flag_chile = 0x7f0801eb;
    public static final int flag_china = 0x7f0801ec;
    public static final int flag_christmas_island = 0x7f0801ed;
    public static final int flag_cocos = 0x7f0801ee;
    public static final int flag_colombia = 0x7f0801ef;
    public static final int flag_comoros = 0x7f0801f0;
    public static final int flag_cook_islands = 0x7f0801f1;
    public static final int flag_costa_rica = 0x7f0801f2;
    public static final int flag_cote_divoire = 0x7f0801f3;
    public static final int flag_croatia = 0x7f0801f4;
    public static final int flag_cuba = 0x7f0801f5;
    public static final int flag_curacao = 0x7f0801f6;
    public static final int flag_cyprus = 0x7f0801f7;
    public static final int flag_czech_republic = 0x7f0801f8;
    public static final int flag_democratic_republic_of_the_congo = 0x7f0801f9;
    public static final int flag_denmark = 0x7f0801fa;
    public static final int flag_djibouti = 0x7f0801fb;
    public static final int flag_dominica = 0x7f0801fc;
    public static final int flag_dominican_republic = 0x7f0801fd;
    public static final int flag_ecuador = 0x7f0801fe;
    public static final int flag_egypt = 0x7f0801ff;
    public static final int flag_el_salvador = 0x7f080200;
    public static final int flag_equatorial_guinea = 0x7f080201;
    public static final int flag_eritrea = 0x7f080202;
    public static final int flag_estonia = 0x7f080203;
    public static final int flag_ethiopia = 0x7f080204;
    public static final int flag_falkland_islands = 0x7f080205;
    public static final int flag_faroe_islands = 0x7f080206;
    public static final int flag_fiji = 0x7f080207;
    public static final int flag_finland = 0x7f080208;
    public static final int flag_france = 0x7f080209;
    public static final int flag_french_polynesia = 0x7f08020a;
    public static final int flag_gabon = 0x7f08020b;
    public static final int flag_gambia = 0x7f08020c;
    public static final int flag_georgia = 0x7f08020d;
    public static final int flag_germany = 0x7f08020e;
    public static final int flag_ghana = 0x7f08020f;
    public static final int flag_gibraltar = 0x7f080210;
    public static final int flag_greece = 0x7f080211;
    public static final int flag_greenland = 0x7f080212;
    public static final int flag_grenada = 0x7f080213;
    public static final int flag_guadeloupe = 0x7f080214;
    public static final int flag_guam = 0x7f080215;
    public static final int flag_guatemala = 0x7f080216;
    public static final int flag_guernsey = 0x7f080217;
    public static final int flag_guinea = 0x7f080218;
    public static final int flag_guinea_bissau = 0x7f080219;
    public static final int flag_guyana = 0x7f08021a;
    /**
     * flag_guyana and flag_guyane differ by one letter and have the adjacent ids 0x7f08021a and
     * 0x7f08021b. A reference that picks the wrong one still compiles and selects the other image.
     */
    public static final int flag_guyane = 0x7f08021b;
    public static final int flag_haiti = 0x7f08021c;
    public static final int flag_honduras = 0x7f08021d;
    public static final int flag_hong_kong = 0x7f08021e;
    public static final int flag_hungary = 0x7f08021f;
    public static final int flag_iceland = 0x7f080220;
    public static final int flag_india = 0x7f080221;
    public static final int flag_indonesia = 0x7f080222;
    public static final int flag_iran = 0x7f080223;
    public static final int flag_iraq = 0x7f080224;
    /**
     * flag_iraq and flag_iraq_new are separate fields with the adjacent ids 0x7f080224 and
     * 0x7f080225, so using one never yields the other's id.
     */
    public static final int flag_iraq_new = 0x7f080225;
    public static final int flag_ireland = 0x7f080226;
    public static final int flag_isleof_man = 0x7f080227;
    public static final int flag_israel = 0x7f080228;
    public static final int flag_italy = 0x7f080229;
    public static final int flag_jamaica = 0x7f08022a;
    public static final int flag_japan = 0x7f08022b;
    public static final int flag_jersey = 0x7f08022c;
    public static final int flag_jordan = 0x7f08022d;
    public static final int flag_kazakhstan = 0x7f08022e;
    public static final int flag_kenya = 0x7f08022f;
    public static final int flag_kiribati = 0x7f080230;
    public static final int flag_kosovo = 0x7f080231;
    public static final int flag_kuwait = 0x7f080232;
    public static final int flag_kyrgyzstan = 0x7f080233;
    public static final int flag_laos = 0x7f080234;
    public static final int flag_latvia = 0x7f080235;
    public static final int flag_lebanon = 0x7f080236;
    public static final int flag_lesotho = 0x7f080237;
    public static final int flag_liberia = 0x7f080238;
    public static final int flag_libya = 0x7f080239;
    public static final int flag_liechtenstein = 0x7f08023a;
    public static final int flag_lithuania = 0x7f08023b;
    public static final int flag_luxembourg = 0x7f08023c;
    public static final int flag_macao = 0x7f08023d;
    public static final int flag_macedonia = 0x7f08023e;
    public static final int flag_madagascar = 0x7f08023f;
    public static final int flag_malawi = 0x7f080240;
    public static final int flag_malaysia = 0x7f080241;
    public static final int flag_maldives = 0x7f080242;
    public static final int flag_mali = 0x7f080243;
    public static final int flag_malta = 0x7f080244;
    public static final int flag_marshall_islands = 0x7f080245;
    public static final int flag_martinique = 0x7f080246;
    public static final int flag_mauritania = 0x7f080247;
    public static final int flag_mauritius = 0x7f080248;
    public static final int flag_mexico = 0x7f080249;
    public static final int flag_micronesia = 0x7f08024a;
    public static final int flag_moldova = 0x7f08024b;
    public static final int flag_monaco = 0x7f08024c;
    public static final int flag_mongolia = 0x7f08024d;
    public static final int flag_montserrat = 0x7f08024e;
    public static final int flag_morocco = 0x7f08024f;
    public static final int flag_mozambique = 0x7f080250;
    public static final int flag_myanmar = 0x7f080251;
    public static final int flag_namibia = 0x7f080252;
    public static final int flag_nauru = 0x7f080253;
    public static final int flag_nepal = 0x7f080254;
    public static final int flag_netherlands = 0x7f080255;
    public static final int flag_netherlands_antilles = 0x7f080256;
    public static final int flag_new_caledonia = 0x7f080257;
    public static final int flag_new_zealand = 0x7f080258;
    public static final int flag_nicaragua = 0x7f080259;
    public static final int flag_niger = 0x7f08025a;
    public static final int flag_nigeria = 0x7f08025b;
    public static final int flag_niue = 0x7f08025c;
    public static final int flag_norfolk_island = 0x7f08025d;
    public static final int flag_north_korea = 0x7f08025e;
    public static final int flag_northern_mariana_islands = 0x7f08025f;
    public static final int flag_norway = 0x7f080260;
    /**
     * The field is named flag_of_montenegro and sorts under o. A name formed as flag_ plus
     * montenegro matches no field here.
     */
    public static final int flag_of_montenegro = 0x7f080261;
    public static final int flag_oman = 0x7f080262;
    public static final int flag_pakistan = 0x7f080263;
    public static final int flag_palau = 0x7f080264;
    /**
     * 0x7f080265, between flag_palau and this field, is the second and last hole in the flag_ run.
     */
    public static final int flag_palestine = 0x7f080266;
    public static final int flag_panama = 0x7f080267;
    public static final int flag_papua_new_guinea = 0x7f080268;
    public static final int flag_paraguay = 0x7f080269;
    public static final int flag_peru = 0x7f08026a;
    public static final int flag_philippines = 0x7f08026b;
    public static final int flag_pitcairn_islands = 0x7f08026c;
    public static final int flag_poland = 0x7f08026d;
    public static final int flag_portugal = 0x7f08026e;
    public static final int flag_puerto_rico = 0x7f08026f;
    public static final int flag_qatar = 0x7f080270;
    public static final int flag_republic_of_the_congo = 0x7f080271;
    public static final int flag_romania = 0x7f080272;
    public static final int flag_russian_federation = 0x7f080273;
    public static final int flag_rwanda = 0x7f080274;
    public static final int flag_saint_barthelemy = 0x7f080275;
    public static final int flag_saint_helena = 0x7f080276;
    public static final int flag_saint_kitts_and_nevis = 0x7f080277;
    public static final int flag_saint_lucia = 0x7f080278;
    public static final int flag_saint_martin = 0x7f080279;
    public static final int flag_saint_pierre = 0x7f08027a;
    public static final int flag_saint_vicent_and_the_grenadines = 0x7f08027b;
    public static final int flag_samoa = 0x7f08027c;
    public static final int flag_san_marino = 0x7f08027d;
    public static final int flag_sao_tome_and_principe = 0x7f08027e;
    public static final int flag_saudi_arabia = 0x7f08027f;
    public static final int flag_senegal = 0x7f080280;
    public static final int flag_serbia = 0x7f080281;
    /**
     * This id is distinct from flag_serbia just above and from flag_of_montenegro; each of the
     * three has its own value.
     */
    public static final int flag_serbia_and_montenegro = 0x7f080282;
    public static final int flag_seychelles = 0x7f080283;
    public static final int flag_sierra_leone = 0x7f080284;
    public static final int flag_singapore = 0x7f080285;
    public static final int flag_sint_maarten = 0x7f080286;
    public static final int flag_slovakia = 0x7f080287;
    public static final int flag_slovenia = 0x7f080288;
    public static final int flag_soloman_islands = 0x7f080289;
    public static final int flag_somalia = 0x7f08028a;
    public static final int flag_south_africa = 0x7f08028b;
    public static final int flag_south_georgia = 0x7f08028c;
    public static final int flag_south_korea = 0x7f08028d;
    public static final int flag_south_sudan = 0x7f08028e;
    public static final int flag_soviet_union = 0x7f08028f;
    public static final int flag_spain = 0x7f080290;
    public static final int flag_sri_lanka = 0x7f080291;
    public static final int flag_sudan = 0x7f080292;
    public static final int flag_suriname = 0x7f080293;
    public static final int flag_swaziland = 0x7f080294;
    public static final int flag_sweden = 0x7f080295;
    public static final int flag_switzerland = 0x7f080296;
    public static final int flag_syria = 0x7f080297;
    public static final int flag_taiwan = 0x7f080298;
    public static final int flag_tajikistan = 0x7f080299;
    public static final int flag_tanzania = 0x7f08029a;
    public static final int flag_thailand = 0x7f08029b;
    public static final int flag_tibet = 0x7f08029c;
    public static final int flag_timor_leste = 0x7f08029d;
    public static final int flag_togo = 0x7f08029e;
    public static final int flag_tokelau = 0x7f08029f;
    public static final int flag_tonga = 0x7f0802a0;
    /**
     * flag_transparent is declared among the country names and shares their consecutive numbering,
     * so membership in the flag_ id range alone does not tell it apart from them.
     */
    public static final int flag_transparent = 0x7f0802a1;
    public static final int flag_trinidad_and_tobago = 0x7f0802a2;
    public static final int flag_tunisia = 0x7f0802a3;
    public static final int flag_turkey = 0x7f0802a4;
    public static final int flag_turkmenistan = 0x7f0802a5;
    public static final int flag_turks_and_caicos_islands = 0x7f0802a6;
    public static final int flag_tuvalu = 0x7f0802a7;
    public static final int flag_uae = 0x7f0802a8;
    public static final int flag_uganda = 0x7f0802a9;
    public static final int flag_ukraine = 0x7f0802aa;
    public static final int flag_united_kingdom = 0x7f0802ab;
    public static final int flag_united_states_of_america = 0x7f0802ac;
    public static final int flag_uruguay = 0x7f0802ad;
    public static final int flag_us_virgin_islands = 0x7f0802ae;
    public static final int flag_uzbekistan = 0x7f0802af;
    public static final int flag_vanuatu = 0x7f0802b0;
    public static final int flag_vatican_city = 0x7f0802b1;
    public static final int flag_venezuela = 0x7f0802b2;
    public static final int flag_vietnam = 0x7f0802b3;
    public static final int flag_wallis_and_futuna = 0x7f0802b4;
    public static final int flag_yemen = 0x7f0802b5;
    public static final int flag_zambia = 0x7f0802b6;
    public static final int flag_zimbabwe = 0x7f0802b7;
    /**
     * The two ic_ entries are 15 apart, at 0x7f0802e8 and 0x7f0802f7, with no field for any value
     * between them.
     */
    public static final int ic_backspace_black_24dp = 0x7f0802e8;
    public static final int ic_clear_black_24dp = 0x7f0802f7;
    /**
     * The notification_ and notify_ entries run from 0x7f0803bc to 0x7f0803c8 with one hole at
     * 0x7f0803c4, so 12 names fill 13 slots.
     */
    public static final int notification_action_background = 0x7f0803bc;
    public static final int notification_bg = 0x7f0803bd;
    public static final int notification_bg_low = 0x7f0803be;
    public static final int notification_bg_low_normal = 0x7f0803bf;
    public static final int notification_bg_low_pressed = 0x7f0803c0;
    public static final int notification_bg_normal = 0x7f0803c1;
    public static final int notification_bg_normal_pressed = 0x7f0803c2;
    public static final int notification_icon_background = 0x7f0803c3;
    /**
     * 0x7f0803c4 is skipped here, so this value is two above notification_icon_background rather
     * than one.
     */
    public static final int notification_template_icon_bg = 0x7f0803c5;
    public static final int notification_template_icon_low_bg = 0x7f0803c6;
    public static final int notification_tile_bg = 0x7f0803c7;
    public static final int notify_panel_notification_icon_bg = 0x7f0803c8;
    /**
     * The last pair, 0x7f08046a and 0x7f08046b, holds the highest values in the class. Every field
     * value lies between 0x7f08000e and 0x7f08046b and has the upper sixteen bits 0x7f08, so an
     * int outside that range did not come from this table.
     */
    public static final int tooltip_frame_dark = 0x7f08046a;
    public static final int tooltip_frame_light = 0x7f08046b;

    /**
     * Public no-argument constructor with an empty body. Every field is static, so a created
     * instance carries no state, and reading fields through it gives the same constants as reading
     * them through the class.
     */
    public R$drawable() {}
}
