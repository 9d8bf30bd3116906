package org.ixvito.emteclient;

public final class R {
    private R() {}

    public static final class animator {
        private animator() {}

        public static int slide_in=2130837504;
        public static int slide_out=2130837505;
    }

    public static final class array {
        private array() {}

        public static int PrioridadInt=2130903040;
        public static int PrioridadString=2130903041;
    }

    public static final class color {
        private color() {}

        public static int amarillo=2131099675;
        public static int card_view_bg=2131099703;
        public static int fragment_bg=2131099793;
        public static int main=2131099800;
        public static int main_gray=2131099801;
        public static int main_green=2131099802;
        public static int main_red=2131099803;
        public static int main_white_transp=2131099804;
        public static int md_black_1000=2131099857;
        public static int md_light_blue_700=2131099979;
        public static int md_yellow_700=2131100092;
        public static int secondary_text=2131100122;
        public static int tab_color=2131100134;
        public static int texto_fitros=2131100135;
        public static int tint_image=2131100136;
        public static int toolbar_gray=2131100137;
    }

    public static final class dimen {
        private dimen() {}

        public static int abc_dialog_list_padding_vertical_material=2131165218;
        public static int activity_horizontal_margin=2131165260;
        public static int activity_vertical_margin=2131165261;
    }

    public static final class drawable {
        private drawable() {}

        public static int background_comsa_drawer=2131230804;
        public static int button_selector=2131230807;
        public static int cod_geo_header_header_bg=2131230809;
        public static int custom_tab_indicator_selected=2131230810;
        public static int custom_tab_indicator_selected_focused=2131230811;
        public static int custom_tab_indicator_unselected=2131230812;
        public static int custom_tab_indicator_unselected_focused=2131230813;
        public static int fondo_iman=2131230820;
        public static int grid_color_selector=2131230821;
        public static int group_indicator=2131230822;
        public static int ic_action_account=2131230823;
        public static int ic_action_box=2131230824;
        public static int ic_action_company=2131230825;
        public static int ic_action_delete=2131230826;
        public static int ic_action_event=2131230827;
        public static int ic_action_history=2131230828;
        public static int ic_action_info=2131230829;
        public static int ic_action_job=2131230830;
        public static int ic_action_order=2131230831;
        public static int ic_action_print=2131230832;
        public static int ic_action_report_problem=2131230833;
        public static int ic_action_schedule=2131230834;
        public static int ic_action_settings_applications=2131230835;
        public static int ic_action_state=2131230836;
        public static int ic_alert=2131230837;
        public static int ic_apply_filter=2131230838;
        public static int ic_calendar=2131230845;
        public static int ic_content_add=2131230856;
        public static int ic_descripcion=2131230857;
        public static int ic_editor_mode_edit=2131230858;
        public static int ic_email=2131230859;
        public static int ic_expand_less=2131230862;
        public static int ic_expand_more=2131230863;
        public static int ic_lectura=2131230865;
        public static int ic_maps_store_mall_directory=2131230866;
        public static int ic_material=2131230867;
        public static int ic_navigation_arrow_back=2131230868;
        public static int ic_navigation_arrow_forward=2131230869;
        public static int ic_social_public=2131230875;
        public static int ic_solicitud=2131230876;
        public static int ic_tab_actividades=2131230877;
        public static int ic_tab_comentarios=2131230878;
        public static int ic_tab_coste=2131230879;
        public static int ic_tab_foto=2131230880;
        public static int ic_tab_herramienta=2131230881;
        public static int ic_tab_nuevo_correctivo=2131230882;
        public static int ic_telefono=2131230883;
        public static int ic_usuario=2131230884;
        public static int ic_vehicle=2131230885;
        public static int login_background=2131230895;
        public static int logo_comsa_service=2131230896;
        public static int scan_qr=2131230911;
        public static int tab_indicator_ab_example=2131230927;
        public static int tab_text_color=2131230928;
        public static int toolbar=2131230934;
    }

    public static final class id {
        private id() {}

        public static int InnerRelativeLayout=2131296260;
        public static int action_button=2131296283;
        public static int action_order_by=2131296293;
        public static int action_settings=2131296294;
        public static int action_settings_OT=2131296295;
        public static int activeCheckBox=2131296298;
        public static int activos_layout=2131296300;
        public static int anim_list_activos=2131296307;
        public static int anim_list_codigos_geograficos=2131296308;
        public static int anim_list_estado=2131296309;
        public static int anim_list_instaleciones=2131296310;
        public static int anim_list_order=2131296311;
        public static int anim_list_periodicidad=2131296312;
        public static int anim_list_prioridad=2131296313;
        public static int anim_list_sentido=2131296314;
        public static int anim_list_tipo_mantenimiento=2131296315;
        public static int animator=2131296316;
        public static int animator_child=2131296317;
        public static int btnCerrarHoja=2131296325;
        public static int btnFirmaCliente=2131296326;
        public static int btnFirmaOperario=2131296327;
        public static int btn_sync_materiales=2131296328;
        public static int button=2131296329;
        public static int button2=2131296330;
        public static int button22=2131296331;
        public static int button3=2131296332;
        public static int button4=2131296333;
        public static int button5=2131296334;
        public static int button6=2131296335;
        public static int button7=2131296336;
        public static int button80=2131296337;
        public static int button9=2131296338;
        public static int buttonCG=2131296339;
        public static int buttonCrearCorrectivo=2131296340;
        public static int buttonDelete=2131296341;
        public static int buttonReset=2131296344;
        public static int cardview=2131296350;
        public static int cg_layout=2131296356;
        public static int checkBoxNoOK=2131296357;
        public static int checkBoxNoProcede=2131296358;
        public static int checkBoxOK=2131296359;
        public static int clear=2131296362;
        public static int conexion_dialog_title=2131296368;
        public static int container=2131296369;
        public static int correctivoFecha=2131296373;
        public static int datePicker=2131296377;
        public static int drw_write_comment=2131296402;
        public static int editText=2131296403;
        public static int editText2=2131296404;
        public static int editText22=2131296405;
        public static int editText3=2131296406;
        public static int editText4=2131296407;
        public static int editTextDescripcionCorrectivo=2131296408;
        public static int email=2131296410;
        public static int email_sign_in_button=2131296411;
        public static int empresa=2131296412;
        public static int empty=2131296413;
        public static int estado_layout=2131296422;
        public static int expand_material_view=2131296425;
        public static int expand_text_view=2131296426;
        public static int expandableLayout=2131296427;
        public static int expandableListLayout=2131296428;
        public static int expandable_text=2131296429;
        public static int filterButton=2131296436;
        public static int filter_correctivo=2131296437;
        public static int filter_preventivo=2131296438;
        public static int firmaOperario=2131296439;
        public static int goto_first=2131296446;
        public static int goto_last=2131296447;
        public static int gridView=2131296448;
        public static int header_text=2131296451;
        public static int image=2131296466;
        public static int imageButton=2131296467;
        public static int imageLogoPush=2131296468;
        public static int imageView=2131296469;
        public static int imageView2=2131296470;
        public static int ind=2131296471;
        public static int instal_layout=2131296473;
        public static int labelActividad=2131296485;
        public static int labelAlmacen=2131296486;
        public static int lay1=2131296487;
        public static int layout_create_correctivo=2131296488;
        public static int lblListHeader=2131296489;
        public static int lblListItem=2131296490;
        public static int linearLayout2=2131296495;
        public static int listView=2131296497;
        public static int listView1=2131296498;
        public static int listViewComments=2131296499;
        public static int listViewHours=2131296500;
        public static int listViewMaterial=2131296501;
        public static int listViewVehiculos=2131296502;
        public static int login_form=2131296505;
        public static int login_progress=2131296506;
        public static int lstV=2131296507;
        public static int lvExp=2131296508;
        public static int lvExpCG=2131296509;
        public static int lvExpCGConductivo=2131296510;
        public static int materialTabHost=2131296511;
        public static int newServer=2131296528;
        public static int nombre=2131296530;
        public static int numInventario_layout=2131296536;
        public static int ordenarPort_layout=2131296544;
        public static int ot_header=2131296545;
        public static int ot_page_activities=2131296546;
        public static int ot_page_comments=2131296547;
        public static int ot_page_cost=2131296548;
        public static int ot_page_herramientas=2131296549;
        public static int ot_page_material=2131296550;
        public static int ot_page_new_correctivo=2131296551;
        public static int ot_page_photos=2131296552;
        public static int ot_page_vehiculo=2131296553;
        public static int pager=2131296554;
        public static int password=2131296556;
        public static int periodicidad_layout=2131296557;
        public static int protocol=2131296563;
        public static int protocol_http=2131296564;
        public static int protocol_https=2131296565;
        public static int radio_group_tipo_material=2131296567;
        public static int radio_material=2131296568;
        public static int radio_recambio=2131296569;
        public static int referencia_layout=2131296570;
        public static int searchEditText=2131296583;
        public static int sentido_layout=2131296600;
        public static int separator=2131296601;
        public static int separator_lectura=2131296602;
        public static int set_button=2131296603;
        public static int signature_pad=2131296609;
        public static int spinner=2131296618;
        public static int spinnerActividad=2131296619;
        public static int spinnerActivo=2131296620;
        public static int spinnerAlmacen=2131296621;
        public static int spinnerAscDesc=2131296622;
        public static int spinnerCG=2131296623;
        public static int spinnerCodgeografico=2131296624;
        public static int spinnerElementos=2131296625;
        public static int spinnerEstado=2131296626;
        public static int spinnerInstalacion=2131296627;
        public static int spinnerInventario=2131296628;
        public static int spinnerOrder=2131296629;
        public static int spinnerPeriodicidad=2131296630;
        public static int spinnerPrioridad=2131296631;
        public static int spinnerPrioridad2=2131296632;
        public static int spinnerReferencia=2131296633;
        public static int spinnerTipoMantenimiento=2131296634;
        public static int spinnerUnidades=2131296635;
        public static int tab1=2131296648;
        public static int tab2=2131296649;
        public static int tab3=2131296650;
        public static int tabHost=2131296651;
        public static int table=2131296654;
        public static int testButton=2131296658;
        public static int text=2131296659;
        public static int textCurrentDate=2131296661;
        public static int textFechaAltaFin=2131296662;
        public static int textFechaAltaInicio=2131296663;
        public static int textFechaPrevistaFin=2131296664;
        public static int textFechaPrevistaInicio=2131296665;
        public static int textNombreCentro=2131296666;
        public static int textVersion=2131296669;
        public static int textView10=2131296670;
        public static int textView11=2131296671;
        public static int textView12=2131296672;
        public static int textView13=2131296673;
        public static int textView14=2131296674;
        public static int textView16=2131296675;
        public static int textView17=2131296676;
        public static int textView18=2131296677;
        public static int textView2=2131296678;
        public static int textView20=2131296679;
        public static int textView25=2131296680;
        public static int textView28=2131296681;
        public static int textView29=2131296682;
        public static int textView3=2131296683;
        public static int textView30=2131296684;
        public static int textView34=2131296685;
        public static int textView38=2131296686;
        public static int textView4=2131296687;
        public static int textView40=2131296688;
        public static int textView41=2131296689;
        public static int textView42=2131296690;
        public static int textView43=2131296691;
        public static int textView45=2131296692;
        public static int textView47=2131296693;
        public static int textView5=2131296694;
        public static int textView52=2131296695;
        public static int textView53=2131296696;
        public static int textView54=2131296697;
        public static int textView55=2131296698;
        public static int textView56=2131296699;
        public static int textView6=2131296700;
        public static int textView61=2131296701;
        public static int textView62=2131296702;
        public static int textView63=2131296703;
        public static int textView65=2131296704;
        public static int textView66=2131296705;
        public static int textView68=2131296706;
        public static int textView7=2131296707;
        public static int textView8=2131296708;
        public static int textView9=2131296709;
        public static int textViewCommentDate=2131296710;
        public static int textViewDate=2131296711;
        public static int textViewFinishDate=2131296712;
        public static int textViewHours=2131296713;
        public static int textViewInitDate=2131296714;
        public static int textViewMaterialDate=2131296715;
        public static int textViewMeasure=2131296716;
        public static int textViewN=2131296717;
        public static int textViewPeriodicidad=2131296718;
        public static int timePicker=2131296721;
        public static int tipo_filtro=2131296730;
        public static int tipo_mantenimiento=2131296731;
        public static int title=2131296732;
        public static int toggleButton=2131296736;
        public static int toolbar=2131296737;
        public static int txtV_Comentarios=2131296741;
        public static int txtV_Comentariosw=2131296742;
        public static int txtV_activos_title=2131296743;
        public static int txtV_cg_title=2131296744;
        public static int txtV_connection_type=2131296745;
        public static int txtV_estado_title=2131296746;
        public static int txtV_fechas_title=2131296747;
        public static int txtV_instalacion_title=2131296748;
        public static int txtV_ip_server=2131296749;
        public static int txtV_mantenimiento_title=2131296750;
        public static int txtV_nombre_server=2131296751;
        public static int txtV_numInventario_title=2131296752;
        public static int txtV_ordenarPor_title=2131296753;
        public static int txtV_periodicidad_title=2131296754;
        public static int txtV_referencia_title=2131296755;
        public static int txtV_sentido_title=2131296756;
        public static int txtV_tiempo=2131296757;
        public static int unidades_picker=2131296759;
        public static int validateTime=2131296763;
        public static int view2=2131296765;
        public static int viewLayoutSubDetalle=2131296766;
        public static int view_fecha=2131296770;
        public static int view_lectura=2131296771;
        public static int web_engine=2131296772;
    }

    public static final class integer {
        private integer() {}

        public static int max_photo_size_px=2131361802;
    }

    public static final class layout {
        private layout() {}

        public static int activity_login=2131427356;
        public static int activity_main=2131427357;
        public static int activity_sub_detalles=2131427358;
        public static int comments_edittext_dialog=2131427365;
        public static int conexion_dialog_title=2131427366;
        public static int create_correctivo_checklist=2131427367;
        public static int custom_title=2131427369;
        public static int date_time_picker_dialog=2131427372;
        public static int dialog_codigo_geografico=2131427373;
        public static int dialog_conductivo=2131427374;
        public static int drawer_footer=2131427375;
        public static int element_list_item=2131427376;
        public static int filter_correctivo2=2131427380;
        public static int filter_footer=2131427381;
        public static int filter_multi_choise_item=2131427382;
        public static int filter_preventivo2=2131427383;
        public static int filter_single_choise_item=2131427384;
        public static int filters2=2131427385;
        public static int fragment_filtro=2131427387;
        public static int fragment_lista_hojas_conductivo_geo=2131427388;
        public static int fragment_obtener_ot=2131427389;
        public static int fragment_ot_correctivo_directo=2131427390;
        public static int fragment_ot_correctivo_page=2131427391;
        public static int fragment_ot_list=2131427392;
        public static int fragment_ot_page=2131427393;
        public static int fragment_ot_pager=2131427394;
        public static int fragment_qr_scanner=2131427395;
        public static int fragment_seleccion_centro=2131427396;
        public static int fragment_select_gcconductivo=2131427397;
        public static int fragment_state_resume=2131427398;
        public static int fragment_tipo_filtro=2131427400;
        public static int fragment_visor_conductivo=2131427401;
        public static int grid_image_item=2131427402;
        public static int header_codigo_geografico=2131427403;
        public static int hoja_conductivo=2131427406;
        public static int hoja_conductivo_header=2131427407;
        public static int list_group=2131427414;
        public static int list_item=2131427415;
        public static int material_listmateriales_dialog=2131427430;
        public static int material_textview_dialog=2131427433;
        public static int new_server_layout=2131427434;
        public static int notification_push=2131427439;
        public static int number_picker_dialog=2131427451;
        public static int ot_body=2131427453;
        public static int ot_correctivo_body=2131427454;
        public static int ot_correctivo_header=2131427455;
        public static int ot_header=2131427456;
        public static int ot_list_item=2131427457;
        public static int ot_origen_body=2131427458;
        public static int ot_origen_header=2131427459;
        public static int ot_page_activities=2131427460;
        public static int ot_page_comments=2131427461;
        public static int ot_page_cost=2131427462;
        public static int ot_page_herramienta=2131427463;
        public static int ot_page_material=2131427464;
        public static int ot_page_new_correctivo=2131427465;
        public static int ot_page_photos=2131427466;
        public static int ot_page_vehiculo=2131427467;
        public static int row_actividad=2131427474;
        public static int row_actividad_sub=2131427475;
        public static int row_comentario=2131427476;
        public static int row_coste=2131427477;
        public static int row_material=2131427478;
        public static int signature_layout=2131427482;
        public static int simple_list_item_1=2131427483;
        public static int spinner_text_view=2131427485;
        public static int sync_resume_row=2131427487;
        public static int sync_resume_title_row=2131427488;
        public static int test_datetime_picker=2131427491;
        public static int toolbar=2131427501;
        public static int two_line_spinner=2131427502;
    }

    public static final class menu {
        private menu() {}

        public static int main=2131492864;
        public static int menu_filtro=2131492865;
        public static int menu_sub_detalles=2131492866;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int emte_simbolo=2131558400;
        public static int ic_launcher_comsa=2131558401;
    }

    public static final class raw {
        private raw() {}

        public static int template=2131689472;
    }

    public static final class string {
        private string() {}

        public static int MY_FLURRY_APIKEY=2131755008;
        public static int abierta=2131755048;
        public static int abiertamayus=2131755049;
        public static int abiertas=2131755050;
        public static int acciones=2131755051;
        public static int aceptar=2131755052;
        public static int action_settings=2131755054;
        public static int actividad_anulada=2131755055;
        public static int actividad_no_procede=2131755056;
        public static int activity_desc=2131755057;
        public static int activo=2131755058;
        public static int activos=2131755059;
        public static int anadir_conexion=2131755061;
        public static int anuladamayus=2131755062;
        public static int aplicar=2131755063;
        public static int app_name=2131755064;
        public static int ascendente=2131755066;
        public static int asignando=2131755067;
        public static int asignar=2131755068;
        public static int atencion=2131755069;
        public static int boolDate=2131755071;
        public static int boolHour=2131755072;
        public static int borrar=2131755073;
        public static int btn_des_asiganr_ots=2131755074;
        public static int cancelar=2131755075;
        public static int cargando=2131755076;
        public static int cerrar=2131755077;
        public static int cerrarOT_dialog_pt1=2131755078;
        public static int cerrarOT_dialog_pt2=2131755079;
        public static int cerrar_sesion=2131755080;
        public static int checkList=2131755081;
        public static int check_list=2131755082;
        public static int checklist_nombre_centro=2131755083;
        public static int codigo_geografico=2131755086;
        public static int comentario=2131755087;
        public static int comentario_no_procede=2131755088;
        public static int comentarios=2131755089;
        public static int comentary=2131755090;
        public static int comente_motivo_mc=2131755091;
        public static int comment_dialog_title=2131755092;
        public static int compruebe_credenciales=2131755093;
        public static int conectar_con=2131755094;
        public static int confirm_des_asiganr_ots=2131755095;
        public static int connection_type=2131755096;
        public static int contador=2131755097;
        public static int control_lectura=2131755098;
        public static int control_limite=2131755099;
        public static int correctivo_creator=2131755100;
        public static int correctivo_creator_OM=2131755101;
        public static int correctivo_creator_directo=2131755102;
        public static int correctivo_descripcion=2131755103;
        public static int crear=2131755104;
        public static int crear_conductivo=2131755105;
        public static int crear_correctivo=2131755106;
        public static int debe_habilitar_localizacion=2131755110;
        public static int debe_imputar_horas=2131755111;
        public static int debe_imputar_horas_por=2131755112;
        public static int debe_introducir_comentario=2131755113;
        public static int debe_introducir_descripcion=2131755114;
        public static int debe_introducir_referencia=2131755115;
        public static int default_server=2131755116;
        public static int desasignando=2131755121;
        public static int desasignar=2131755122;
        public static int descargar=2131755123;
        public static int descargar_update=2131755124;
        public static int descendiente=2131755125;
        public static int desconocidomayus=2131755126;
        public static int desea_autoasignar=2131755127;
        public static int desea_autoasignar_centro=2131755128;
        public static int desea_autoasignar_cg=2131755129;
        public static int desea_autoasignar_checkList=2131755130;
        public static int desea_autoasignar_por_referencia=2131755131;
        public static int desea_eliminar_entrada=2131755132;
        public static int desea_obtener_conductivo_lista=2131755133;
        public static int editar=2131755137;
        public static int editar_conexion=2131755138;
        public static int ejecutadamayus=2131755139;
        public static int el_tiempo_no_puede_ser_0=2131755140;
        public static int elementos=2131755141;
        public static int eliminadamayus=2131755142;
        public static int eliminar_conexion=2131755143;
        public static int eliminar_entrada=2131755144;
        public static int eliminar_imagen=2131755145;
        public static int entramite=2131755147;
        public static int entrar=2131755148;
        public static int entrar_offline=2131755149;
        public static int enviando_conductivo=2131755150;
        public static int enviar_hoja_conductvo=2131755151;
        public static int error_al_asignar=2131755152;
        public static int error_al_conectar=2131755153;
        public static int error_al_desasignar=2131755154;
        public static int error_al_guardar_check=2131755155;
        public static int error_al_obtener_check=2131755156;
        public static int error_al_obtener_lista=2131755157;
        public static int error_al_sincronizar=2131755158;
        public static int error_enviando_conductivo=2131755159;
        public static int error_field_required=2131755160;
        public static int error_invalid_email=2131755161;
        public static int error_invalid_password=2131755162;
        public static int error_leer_ot=2131755163;
        public static int escanee_codigo=2131755164;
        public static int estado=2131755165;
        public static int estado_del_dispositivo=2131755166;
        public static int estado_dispositivo=2131755167;
        public static int existe_actualizacion=2131755169;
        public static int falta_lectura=2131755171;
        public static int faltan_datos_empresa=2131755172;
        public static int fecha=2131755173;
        public static int fecha2=2131755174;
        public static int fecha_alta=2131755175;
        public static int fecha_desde=2131755176;
        public static int fecha_fin=2131755177;
        public static int fecha_hasta=2131755178;
        public static int fecha_prevista=2131755179;
        public static int filtro=2131755180;
        public static int filtros=2131755181;
        public static int firma_cliente=2131755182;
        public static int firma_operario=2131755183;
        public static int firma_requerida=2131755184;
        public static int firma_requerida_cliente=2131755185;
        public static int firma_requerida_operario=2131755186;
        public static int generar_correctivo=2131755187;
        public static int generar_mc=2131755188;
        public static int habilitar=2131755189;
        public static int hello_blank_fragment=2131755190;
        public static int historial=2131755192;
        public static int historial_activo=2131755193;
        public static int horas=2131755197;
        public static int horas2=2131755198;
        public static int imposible_abrir_url=2131755202;
        public static int imposible_agregar=2131755203;
        public static int imposible_conectar=2131755204;
        public static int imposible_editar=2131755205;
        public static int instalacion=2131755206;
        public static int inventario=2131755207;
        public static int key_post_server=2131755209;
        public static int lectura=2131755210;
        public static int lectura_fuera_de_rango=2131755211;
        public static int lectura_label=2131755212;
        public static int leer_qr_link=2131755213;
        public static int limpiar=2131755245;
        public static int marcar_anulada=2131755246;
        public static int marcar_no_procedente=2131755247;
        public static int material=2131755248;
        public static int material_dialog_title=2131755249;
        public static int material_name_required=2131755250;
        public static int menos=2131755252;
        public static int mobile=2131755258;
        public static int motivo_cierre_parcial=2131755261;
        public static int name_connection=2131755262;
        public static int noOk=2131755264;
        public static int noProcede=2131755265;
        public static int no_dispone_de_almacenes=2131755266;
        public static int no_hay_actividades=2131755267;
        public static int no_hay_comentarios=2131755268;
        public static int no_hay_herramientas=2131755269;
        public static int no_hay_horas=2131755270;
        public static int no_hay_imagenes=2131755271;
        public static int no_hay_materiales=2131755272;
        public static int no_hay_ots=2131755273;
        public static int no_hay_usuarios=2131755274;
        public static int no_hay_vehiculos=2131755275;
        public static int nombre=2131755277;
        public static int nueva_conexion=2131755278;
        public static int number_picker_text=2131755283;
        public static int numero_de_actividades=2131755287;
        public static int numero_de_activos=2131755288;
        public static int obtener_materiales=2131755289;
        public static int obtener_ordenes_trabajo=2131755290;
        public static int obteniendoHojas=2131755291;
        public static int ok=2131755292;
        public static int orden_trabajo=2131755293;
        public static int ordenar=2131755294;
        public static int ordenar_por=2131755295;
        public static int ordenes_de_trabajo=2131755296;
        public static int origen=2131755297;
        public static int ot_no_editable=2131755298;
        public static int ots_disponibles=2131755299;
        public static int parcial=2131755301;
        public static int parcial_no_editable=2131755302;
        public static int parciales=2131755303;
        public static int parcialmayus=2131755304;
        public static int pendientes=2131755305;
        public static int perfil_actual=2131755306;
        public static int periodicidad=2131755307;
        public static int photos=2131755308;
        public static int prioridad=2131755311;
        public static int prompt_email=2131755312;
        public static int prompt_password=2131755313;
        public static int reabrir=2131755315;
        public static int referencia=2131755321;
        public static int requiere_firmar_hoja=2131755322;
        public static int restablecer=2131755323;
        public static int restws=2131755324;
        public static int restws_secure=2131755325;
        public static int search_material=2131755328;
        public static int seleccionar_materiales=2131755333;
        public static int seleccionar_recambios=2131755334;
        public static int seleccione_material=2131755335;
        public static int seleccione_usuario=2131755336;
        public static int select_actividad=2131755337;
        public static int select_almacen=2131755338;
        public static int select_date_and_time=2131755339;
        public static int sentido=2131755345;
        public static int server_connection=2131755346;
        public static int server_secure=2131755347;
        public static int set=2131755348;
        public static int si=2131755349;
        public static int sin_conexion=2131755350;
        public static int sin_datos_anteriores=2131755351;
        public static int sin_lectura=2131755352;
        public static int sin_limite=2131755353;
        public static int sincronizando=2131755354;
        public static int sincronizar=2131755355;
        public static int sub_Actividades=2131755359;
        public static int switch_off=2131755360;
        public static int switch_on=2131755361;
        public static int syncMateriales=2131755362;
        public static int syncRecambio=2131755363;
        public static int sync_necessary=2131755364;
        public static int tab_centro_menusync=2131755365;
        public static int tab_cod_geo_menusync=2131755366;
        public static int tab_qr_menusync=2131755367;
        public static int text_material_dialog=2131755368;
        public static int time=2131755372;
        public static int tipo_mantenimiento=2131755380;
        public static int title_activity_aux=2131755381;
        public static int title_activity_main=2131755382;
        public static int title_activity_sub_detalles=2131755383;
        public static int title_dialog_connection=2131755384;
        public static int tramite=2131755385;
        public static int usuario_incorrecto=2131755386;
        public static int valor=2131755387;
        public static int valor_de_lectura=2131755388;
        public static int valor_mayor=2131755389;
        public static int volver=2131755390;
    }

    public static final class style {
        private style() {}

        public static int AppTheme_NoActionBar=2131820551;
        public static int CheckBoxAppTheme=2131820715;
        public static int CustomTabPageIndicator=2131820716;
        public static int CustomTabPageIndicator_Text=2131820717;
        public static int CustomUnderlinePageIndicator=2131820718;
        public static int DateTimePickerButtonStyle=2131820719;
        public static int MyTheme=2131820745;
        public static int MyTheme_Base=2131820746;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths=2131951616;
    }
}
