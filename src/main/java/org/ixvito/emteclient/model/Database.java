/*
 * Stores and reads the app's work orders in SQLite through an ORMLite DatabaseHelper, keeping two
 * kinds of order (rows of OrdenesTrabajo and of OrdenesTrabajoCorrectivo) together with their
 * hours, comments, materials, images, state changes and the geographic code → element → detail →
 * sub-detail tree. Reads use DAO query builders or raw SQL whose column names come from the enum
 * constants in T, and cursor rows are mapped back into beans. addInfo writes a server message in
 * one transaction and then deletes local orders whose ids are missing from the message's live-id
 * lists. Many child edits load the parent order, mark it OT_EDITADA and save it, which is how
 * getFinishedPartialOTs later finds the orders to send back with all their children. Some lookup
 * lists and the logged-in profile are cached in fields that cleanAll resets, and most SQL errors
 * are printed and turned into an empty list, null, false or 0.
 */
package org.ixvito.emteclient.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseResults;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.AlmacenJSON;
import org.ixvito.emteclient.beans.CambioEstado;
import org.ixvito.emteclient.beans.CentroJSON;
import org.ixvito.emteclient.beans.CodGeoJSON;
import org.ixvito.emteclient.beans.CodigoGeograficoJSON;
import org.ixvito.emteclient.beans.ComentarioJSON;
import org.ixvito.emteclient.beans.DetalleOrdenTrabajoJSON;
import org.ixvito.emteclient.beans.DetalleOrdenTrabajoSubJSON;
import org.ixvito.emteclient.beans.ElementoJSON;
import org.ixvito.emteclient.beans.HoraJSON;
import org.ixvito.emteclient.beans.ImageItemJSON;
import org.ixvito.emteclient.beans.MaterialJSON;
import org.ixvito.emteclient.beans.MaterialOTJSON;
import org.ixvito.emteclient.beans.OTFilter;
import org.ixvito.emteclient.beans.OrdenTrabajo;
import org.ixvito.emteclient.beans.OrdenTrabajoCorrectivoJSON;
import org.ixvito.emteclient.beans.OrdenTrabajoJSON;
import org.ixvito.emteclient.beans.OrigenCorrectivoJSON;
import org.ixvito.emteclient.beans.PerfilUsuarioJSON;
import org.ixvito.emteclient.beans.PeriocidadJSON;
import org.ixvito.emteclient.beans.Servidores;
import org.ixvito.emteclient.beans.UnidadMedidaJSON;
import org.ixvito.emteclient.beans.UsuarioJSON;
import org.ixvito.emteclient.communication.JSONMessage;

public class Database {
	private static final String LOG_TAG = "Database";
	/**
	 * Gives this class its DAOs, its connection source for transactions and the raw readable and
	 * writable SQLite handles used by the hand-written queries; getMyDbHelper exposes it to
	 * callers.
	 */
	private final DatabaseHelper myDbHelper;
	/**
	 * Cached first row of the profiles table. The constructor loads it, getPerfilLogueado reloads
	 * it while it is null, updatePerfil replaces it and cleanAll clears it.
	 */
	private PerfilUsuarioJSON perfilLogueado;
	
	
	
	/**
	 * Holds enums whose constant names are used as column names in raw SQL, in cursor
	 * getColumnIndex lookups and in query-builder calls, so renaming a constant changes the column
	 * the code asks for. The lone semicolon gives T no values of its own, so it serves only to
	 * group the nested enums.
	 */
	public enum T {
		;
		public enum CambioEstado{otId,otEstado,otFechaCambio,motivo,idUsuario}
		public enum Almacen{almAlmacen,almId}
		public enum Centros{cenId,cenNombre}
		public enum CodigosGeograficos {codId,codName}
		public enum Comentarios{comId,comNombreUsuario,comIdUsuario,comTextoComentario,comFecha,comOTId,comPreventivo}
		public enum DetalleOT{detId, detOTId, detElementoId, detIdPlanificacion, detRealizado, detTiempoConsumido, detLectura, detFechaPrevista, detFechaFin, detDescripcion, detPeriodicidad, detTipoControl, detPosicionControl, detLimiteMaximo, detLimiteMinimo, detContadorMaximo, detContadorPeriodo, detTipoActividad}
		/**
		 * otsAgrTexto is the grouping text that getHeaderAgrupSubActiv lists and
		 * getDetallesSubByDetalleIdHeader filters on.
		 */
		public enum DetalleOTSub{otdsIdOrdenTrabajoDetalleSub,otdsIdOrdenTrabajoDetalle,otdsDescripcionActividad,otdsFechaRealizado,otdsLectura,otdsLimiteMaximo,otdsLimiteMinimo,otdsContadorMaximo,otdsContadorPeriodo,otdsRealizado,otdsTipoControl,otdsPosicionControl,uniIdUnidad, otsAgrTexto}
		public enum Elementos{eleId,eleNombre,eleReferencia,eleOTId,eleCGId,eleInventario}
		public enum Horas{horId,horNombre,horIdUsuario,horTiempo,horIdTipo,horTipo,horFecha,horOTId,horPreventivo}
		public enum InstalacionJSON{idInstalacion,nombreInstalacion}
		public enum Material{idMat,nombreMat,idMovimientoMat,fechaMat,cantidadMat}
		public enum MaterialOTJSON{matId,	matOTId,matFecha,matCantidad,matDescripcion,matPreventivo	}
		/**
		 * The corrective-order query and the count and instalacion queries also read otId, otTipo,
		 * otEstado, otInstalacion and the other fields here from OrdenesTrabajoCorrectivo, so both
		 * order tables are expected to share these column names.
		 */
		public enum OrdenesTrabajo{otId,otTipo,otNombre,otEmpresa,otInstalacion,otEstado,otFechaAlta,otFechaFin,otFicheroFirma,otLat,otLon,otFirmaRequerida,otPrecision,otModificada}
		public enum OrdenesTrabajoCorrectivo{otcPrioridad,otcNombreElemento,otcNombreCG,otcCentro,otcIdElemento,otcTrabajosRealizados}
		public enum OrigenesCorrectivo{oriId,oriNombreSolicitud,oriNombreSolicitante,oriEmailSolicitante,oriFecha,oriTelSolicitante,oriDescripcion,oriOtId}
		public enum Periodicidades{periodId,periodDias,periodAbreviatura,periodDescripcion}
		public enum Photos{imgId,imgURL,imgTitle,imgOTId,imgIsPreventivo}
		public enum Usuarios{usuId,usuNombreCompleto,usuEmail,usuIdEmpresa,usuIdPerfil,usuNombrePerfil}
		}
	
	/**
	 * listUsuario and listCentro are filled once and then reused until cleanAll sets them to null.
	 * listAlmacen, listMaterial and listInstalacion are reassigned on every call to their getters,
	 * so they hold only the last result.
	 */
	private List<UsuarioJSON> listUsuario;
	private List<CentroJSON> listCentro;
	/**
	 * Loaded on first use by getPeriodicidad and cleared by cleanAll, so a later lookup reads the
	 * table again.
	 */
	private List<PeriocidadJSON> periodicidades = null;
	private List<AlmacenJSON> listAlmacen;
	private List<MaterialJSON> listMaterial;
	private List<org.ixvito.emteclient.beans.InstalacionJSON> listInstalacion;
	
	/**
	 * Creates the helper and preloads the stored profile. If the query fails, perfilLogueado stays
	 * null and getPerfilLogueado tries again later.
	 */
	public Database(Context context){
		myDbHelper = new DatabaseHelper(context);
		try {
			List<PerfilUsuarioJSON> list = myDbHelper.getPerfilesDao().queryForAll();
			if(list.size()>0) perfilLogueado = list.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The list starts empty so that a failed query returns an empty list rather than null. The
	 * next three queryForAll methods follow the same pattern without the count log.
	 */
	public List<Servidores> queryForAllServidores(){
		List<Servidores> list = new ArrayList<Servidores>();
		try {
			list = myDbHelper.getServidoresDao().queryForAll();
			Log.d(LOG_TAG, "Count "+list.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	public List<PeriocidadJSON> queryForAllPeriodicidades(){
		List<PeriocidadJSON> list = new ArrayList<PeriocidadJSON>();
		try {
			list = myDbHelper.getPeriodicidadesDao().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List<CodigoGeograficoJSON> queryForAllCG(){
		List<CodigoGeograficoJSON> list = new ArrayList<CodigoGeograficoJSON>();
		try {
			list = myDbHelper.getCodigosGeograficosDao().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	public List<ElementoJSON> queryForAllActivos(){
		List<ElementoJSON> list = new ArrayList<ElementoJSON>();
		try {
			list = myDbHelper.getElementosDao().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Maps the filter's type to otTipo codes and chooses one of two queries. PREVENTIVO (1),
	 * CONDUCTIVO (2 and 3) and PREDICTIVO (4) use the OrdenesTrabajo query with geographic-code
	 * ids, element ids, planned dates, periodicity, reference and inventory. CORRECTIVO and OTROS
	 * use the OrdenesTrabajoCorrectivo query with geographic-code names, priority and creation
	 * dates. These codes are the same ones countOtByType counts, so list contents and counters
	 * agree. A null filter returns every order through getAllOTs.
	 */
	public List<OrdenTrabajo> queryForOT(OTFilter filter){
		if(filter==null) return getAllOTs();
		
		int[] tipos = null;
		switch (filter.getType()) {
		case PREVENTIVO:
			tipos = new int[]{1};
			break;
		case CONDUCTIVO:
			tipos = new int[]{2,3};
			break;
		case PREDICTIVO:
			tipos = new int[]{4};
			break;
		case CORRECTIVO:
			tipos = new int[]{1};
			if(tipos == null) tipos = new int[]{2};
			return queryForOT(filter.getCgStrings(), filter.getInstalaciones(), filter.getEstado(), filter.getPrioridad(), filter.getFechaAlta(), filter.getOrderBy(), filter.isASC(),tipos);
		case OTROS:
			// tipos is still null when this case is entered, so OTROS always queries
			// corrective-table rows with otTipo 2.
			if(tipos == null) tipos = new int[]{2};
			return queryForOT(filter.getCgStrings(), filter.getInstalaciones(), filter.getEstado(), filter.getPrioridad(), filter.getFechaAlta(), filter.getOrderBy(), filter.isASC(),tipos);
		// Any other type returns an empty list without querying.
		default:
			return new ArrayList<OrdenTrabajo>();
		}
		return queryForOT(filter.getCgIds(), filter.getInstalaciones(), filter.getActivosIds(), filter.getEstado(), filter.getFechaPrevista(), filter.getPeriodicidad(), filter.getOrderBy(), filter.isASC(),tipos,filter.getReferencia(),filter.getInventario());
	}
	
	/**
	 * Builds one SQL string for preventive-table orders. Each filter is added only when it is
	 * non-null and non-empty, and filters are joined with AND. estado -1 means any state, and
	 * fechas holds an optional lower bound at index 0 and an optional upper bound at index 1.
	 * Every value is written into the text, so the query runs with no bound arguments. Any error
	 * gives an empty list rather than a partial one.
	 */
	private List<OrdenTrabajo> queryForOT(List<Integer> cgs, List<String> instalaciones, List<Integer> activos, int estado, Date[] fechas, String periodicidad, String orderBy, boolean asc, int[] tipos,String referencia,String inventario){
		List<OrdenTrabajo> list = new ArrayList<OrdenTrabajo>();
		try {
			// The innermost select counts the detail rows for each order–element pair as dets. The
			// middle select joins that to Elementos, grouped again by pair, giving eles and
			// total_det per pair. The outer select joins periodicities and geographic codes, and
			// after the trailing GROUP BY otId the sums become tot and total_eles per order.
			// Example: order 7 with element A holding 3 details and element B holding 2 gives
			// pairs (7,A) dets 3 and (7,B) dets 2, so eles is 1 for each pair, tot is 5 and
			// total_eles is 2.
			String query = "SELECT *, SUM(total_det) as tot, SUM(eles) as total_eles FROM \n" + 
					"\n" + 
					"(SELECT *, IFNULL( COUNT(eleId ), 0 ) as eles, IFNULL( SUM(dets), 0 ) AS total_det FROM Elementos INNER JOIN \n" + 
					"\n" + 
					"(SELECT *, IFNULL( COUNT(detId ), 0 ) as dets  FROM OrdenesTrabajo  INNER JOIN  DetalleOT  ON otId = detOTId group by otId, detElementoId) AS or_det\n" + 
					"\n" + 
					"ON eleId = detElementoId  group by otId, detElementoId ) AS or_det_ele  INNER JOIN Periodicidades ON detPeriodicidad = periodAbreviatura  INNER JOIN CodigosGeograficos ON eleCGId=codId";
			
			String where = "";
			// Ids are joined with commas and the last comma is cut off. For example, [4, 9]
			// becomes "codId in (4,9) ".
			if(cgs !=null && cgs.size()>0){
				where = where+T.CodigosGeograficos.codId.name()+" in (";
				for(Integer item : cgs) where = where + item + ",";
				where = where.substring(0, where.length()-1)+") ";
			}
			
			if( tipos !=null && tipos.length>0){
				// AND is prefixed only when an earlier filter already wrote text, so the first
				// filter present starts the clause cleanly. Every later block repeats this check.
				if(where.length()>0) where = where+" AND ";
				where = where+T.OrdenesTrabajo.otTipo.name()+" in (";
				for(int item : tipos) where = where + item + ",";
				where = where.substring(0, where.length()-1)+") ";
			}
			
			if( instalaciones !=null && instalaciones.size()>0){
				if(where.length()>0) where = where+" AND ";
				where = where+T.OrdenesTrabajo.otInstalacion.name()+" in (";
				// Each name is wrapped in single quotes with inner quotes doubled, so a'b becomes
				// 'a''b'. String.valueOf turns a null entry into the text null.
				for(String item : instalaciones) where = where +"'"+ String.valueOf(item).replace("'", "''") + "',";
				where = where.substring(0, where.length()-1)+") ";
			}
			
			// A reference or inventory prefix is turned into element ids that are appended to a copy
			// of activos, so the caller's list keeps only the ids chosen directly. Those ids then
			// pass through the same detElementoId IN filter. A prefix that matches no element,
			// with no ids chosen directly, leaves only the id -1, which no element has.
			List<ElementoJSON> listTodosLosElementos = getMyDbHelper().getElementosDao().queryForAll();
			activos = activos == null ? new ArrayList<Integer>() : new ArrayList<Integer>(activos);
			if(referencia!=null && referencia.length()>0){
				for(ElementoJSON item : listTodosLosElementos){
					if(item.getReferencia()!=null && item.getReferencia().startsWith(referencia)) activos.add(item.getEleIdElemento());
				}
			}
			
			if(inventario!=null && inventario.length()>0){
				for(ElementoJSON item : listTodosLosElementos){
					if(item.getInventario()!=null && item.getInventario().startsWith(inventario)) activos.add(item.getEleIdElemento());
				}
			}
			if(activos.isEmpty() && ((referencia!=null && referencia.length()>0) || (inventario!=null && inventario.length()>0))) activos.add(-1);
			
			if( activos !=null && activos.size()>0){
				if(where.length()>0) where = where+" AND ";
				where = where+T.DetalleOT.detElementoId.name()+" in (";
				for(Integer item : activos) where = where + item + ",";
				where = where.substring(0, where.length()-1)+") ";
			}
			
			// -1 means no state filter. Any other value, including 0, is compared for equality.
			if(estado != -1){
				if(where.length()>0) where = where+" AND ";
				where = where+T.OrdenesTrabajo.otEstado.name()+"="+estado;
			}
			
			
			// Dates are compared as epoch milliseconds against detFechaPrevista. Only an upper
			// bound gives "<", only a lower bound gives ">", and both give an inclusive BETWEEN.
			// For example, {null, d} with d.getTime() 1000 adds "detFechaPrevista < 1000". A
			// non-null array must have at least two slots.
			if(fechas != null && (fechas[0]!=null || fechas[1]!=null) ){
				if(where.length()>0) where = where+" AND ";
				where = where+T.DetalleOT.detFechaPrevista.name();
				if(fechas[0]==null ) where = where + " < "+fechas[1].getTime();
				else if(fechas[1]==null ) where = where + " > "+fechas[0].getTime();
				else where = where + " between "+fechas[0].getTime()+ " AND " +fechas[1].getTime();
			}
			
			// Matches the detail's periodicity abbreviation exactly, with quotes doubled as for
			// instalaciones. An empty string still adds the filter; only null skips it.
			if(  periodicidad !=null){
				if(where.length()>0) where = where+" AND ";
				where = where+T.DetalleOT.detPeriodicidad.name()+"='"+ periodicidad.replace("'", "''")+"'";
			}
			
			if(where.length()>0) query = query+" where ";
			
			// Grouping by otId collapses the per-pair rows into one row per order, which is what
			// turns the sums into per-order totals.
			query = query + where+" group by otId ";
			
			// orderBy is appended verbatim, so it must name a column or alias of this query, such
			// as tot or total_eles. The direction is then added from asc.
			if(orderBy!=null){
				query = query+" ORDER BY ";
				query = query+orderBy;
				query = query+(asc?" ASC":" DESC");
			}
			
			Log.d(LOG_TAG, ""+query);
			Cursor cursor = myDbHelper.getReadableDatabase().rawQuery(query, null);
			while(cursor.moveToNext()){
				OrdenTrabajoJSON ot;
				// The order is built from the cursor with empty hour, comment, geographic-code,
				// material and state-change lists; getOTbyId and getFinishedPartialOTs load those
				// children. otFirmaRequerida is stored as an integer, and only 1 reads as true.
				ot = new OrdenTrabajoJSON(cursor.getInt(cursor.getColumnIndex(T.OrdenesTrabajo.otId.name())),
						cursor.getInt(cursor.getColumnIndex(T.OrdenesTrabajo.otTipo.name())),
						cursor.getString(cursor.getColumnIndex(T.OrdenesTrabajo.otNombre.name())), 
						cursor.getInt(cursor.getColumnIndex(T.OrdenesTrabajo.otEstado.name())), 
						cursor.getLong(cursor.getColumnIndex(T.OrdenesTrabajo.otFechaAlta.name())), 
						cursor.getLong(cursor.getColumnIndex(T.OrdenesTrabajo.otFechaFin.name())),
						cursor.getInt(cursor.getColumnIndex(T.OrdenesTrabajo.otPrecision.name())),
						cursor.getDouble(cursor.getColumnIndex(T.OrdenesTrabajo.otLat.name())),
						cursor.getDouble(cursor.getColumnIndex(T.OrdenesTrabajo.otLon.name())),
						cursor.getInt(cursor.getColumnIndex(T.OrdenesTrabajo.otFirmaRequerida.name()))==1,
						cursor.getString(cursor.getColumnIndex(T.OrdenesTrabajo.otFicheroFirma.name())),
						cursor.getString(cursor.getColumnIndex(T.OrdenesTrabajo.otEmpresa.name())),
						cursor.getString(cursor.getColumnIndex(T.OrdenesTrabajo.otInstalacion.name())),
						new ArrayList<HoraJSON>(),
						new ArrayList<ComentarioJSON>(),
						new ArrayList<CodigoGeograficoJSON>(),
						new ArrayList<MaterialOTJSON>(),
						new ArrayList<CambioEstado>()
						);
				
				// These aliases are the per-order sums from the outer select, not columns of
				// OrdenesTrabajo.
				ot.setNumElementos(cursor.getInt(cursor.getColumnIndex("total_eles")));
				ot.setNumActividades(cursor.getInt(cursor.getColumnIndex("tot")));
				
				list.add(ot);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<OrdenTrabajo>();
		}
		
		return list;
	}
	
	/**
	 * Builds the query for OrdenesTrabajoCorrectivo rows alone, with no joins. Geographic codes
	 * are matched by name (otcNombreCG) rather than by id, and dates are matched on otFechaAlta
	 * rather than on planned detail dates. Values are written into the text with the same quoting
	 * and AND-joining rules as the preventive query.
	 */
	private List<OrdenTrabajo> queryForOT(List<String> cgs, List<String> instalaciones, int estado, int prioridad,Date fechas[], String orderBy, boolean asc, int[] tipos){
		List<OrdenTrabajo> list = new ArrayList<OrdenTrabajo>();
		try {
			String query = "SELECT OrdenesTrabajoCorrectivo.* from OrdenesTrabajoCorrectivo ";
			
			String where = "";
			if(cgs !=null && cgs.size()>0){
				where = where+T.OrdenesTrabajoCorrectivo.otcNombreCG.name()+" in (";
				for(String item : cgs) where = where +"'"+ String.valueOf(item).replace("'", "''") + "',";
				where = where.substring(0, where.length()-1)+") ";
			}
			
			if( tipos !=null && tipos.length>0){
				if(where.length()>0) where = where+" AND ";
				where = where+T.OrdenesTrabajo.otTipo.name()+" in (";
				for(int item : tipos) where = where + item + ",";
				where = where.substring(0, where.length()-1)+") ";
			}
			
			if( instalaciones !=null && instalaciones.size()>0){
				if(where.length()>0) where = where+" AND ";
				where = where+T.OrdenesTrabajo.otInstalacion.name()+" in (";
				for(String item : instalaciones) where = where +"'"+ String.valueOf(item).replace("'", "''") + "',";
				where = where.substring(0, where.length()-1)+") ";
			}
			if(estado != -1){
				if(where.length()>0) where = where+" AND ";
				where = where+T.OrdenesTrabajo.otEstado.name()+"="+estado;
			}
			// Both -1 and 0 mean any priority, so only a positive or other non-zero value adds a
			// filter.
			if(prioridad != -1 && prioridad != 0){
				if(where.length()>0) where = where+" AND ";
				where = where+T.OrdenesTrabajoCorrectivo.otcPrioridad.name()+"="+prioridad;
			}
			if(fechas != null && (fechas[0]!=null || fechas[1]!=null) ){
				if(where.length()>0) where = where+" AND ";
				where = where+T.OrdenesTrabajo.otFechaAlta.name();
				if(fechas[0]==null ) where = where + " < "+fechas[1].getTime();
				else if(fechas[1]==null ) where = where + " > "+fechas[0].getTime();
				else where = where + " between "+fechas[0].getTime()+ " AND " +fechas[1].getTime();
			}
			
			
			if(where.length()>0) query = query+" where ";
			
			// Grouping by otId keeps one row per order id, even if the table holds several rows
			// with the same id.
			query = query + where+" group by otId ";
			if(orderBy!=null){
				query = query+" ORDER BY ";
				query=query+orderBy;
				query = query+(asc?" ASC":" DESC");
			}
			
			Log.d(LOG_TAG, query);
			Cursor cursor = myDbHelper.getReadableDatabase().rawQuery(query, null);
			while(cursor.moveToNext()){
				OrdenTrabajoCorrectivoJSON ot;
				// Hours, comments, materials and state changes are left empty here. The origin is
				// fetched with one extra query per row through getOrigeneByOT, and it is null
				// unless exactly one origin row matches.
				ot = new OrdenTrabajoCorrectivoJSON(cursor.getInt(cursor.getColumnIndex(T.OrdenesTrabajo.otId.name())),
						cursor.getInt(cursor.getColumnIndex(T.OrdenesTrabajo.otTipo.name())),
						cursor.getString(cursor.getColumnIndex(T.OrdenesTrabajo.otNombre.name())), 
						cursor.getInt(cursor.getColumnIndex(T.OrdenesTrabajo.otEstado.name())), 
						cursor.getLong(cursor.getColumnIndex(T.OrdenesTrabajo.otFechaAlta.name())), 
						cursor.getLong(cursor.getColumnIndex(T.OrdenesTrabajo.otFechaFin.name())),
						cursor.getInt(cursor.getColumnIndex(T.OrdenesTrabajo.otPrecision.name())),
						cursor.getDouble(cursor.getColumnIndex(T.OrdenesTrabajo.otLat.name())),
						cursor.getDouble(cursor.getColumnIndex(T.OrdenesTrabajo.otLon.name())),
						cursor.getInt(cursor.getColumnIndex(T.OrdenesTrabajo.otFirmaRequerida.name()))==1,
						cursor.getString(cursor.getColumnIndex(T.OrdenesTrabajo.otFicheroFirma.name())),
						cursor.getString(cursor.getColumnIndex(T.OrdenesTrabajo.otEmpresa.name())),
						cursor.getString(cursor.getColumnIndex(T.OrdenesTrabajo.otInstalacion.name())),
						new ArrayList<HoraJSON>(),
						new ArrayList<ComentarioJSON>(),
						cursor.getInt(cursor.getColumnIndex(T.OrdenesTrabajoCorrectivo.otcPrioridad.name())),
						cursor.getString(cursor.getColumnIndex(T.OrdenesTrabajoCorrectivo.otcCentro.name())),
						cursor.getInt(cursor.getColumnIndex(T.OrdenesTrabajoCorrectivo.otcIdElemento.name())),
						cursor.getString(cursor.getColumnIndex(T.OrdenesTrabajoCorrectivo.otcNombreElemento.name())),
						cursor.getString(cursor.getColumnIndex(T.OrdenesTrabajoCorrectivo.otcNombreCG.name())),
						cursor.getString(cursor.getColumnIndex(T.OrdenesTrabajoCorrectivo.otcTrabajosRealizados.name())),
						getOrigeneByOT(cursor.getInt(cursor.getColumnIndex(T.OrdenesTrabajo.otId.name()))),
						new ArrayList<MaterialOTJSON>(),
						new ArrayList<CambioEstado>()
						
						);
				
				list.add(ot);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<OrdenTrabajo>();
		}
		
		return list;
	}
	
	/**
	 * UNION merges the instalacion names of both order tables and drops duplicates between them.
	 * If an error occurs partway, the names read so far are returned.
	 */
	public ArrayList<String> queryForAllInstalaciones(){
		ArrayList<String> list = new ArrayList<String>();
		try {
			Cursor cursor = myDbHelper.getReadableDatabase().rawQuery("SELECT otInstalacion from OrdenesTrabajoCorrectivo \n" + 
					"union \n" + 
					"SELECT otInstalacion from OrdenesTrabajo group by otInstalacion", new String[]{});
			while(cursor.moveToNext()){
				list.add(cursor.getString(cursor.getColumnIndex("otInstalacion")));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	

	
	/**
	 * Lists every preventive-table order with its element count (total_eles) and detail count
	 * (total_det), mapping the order columns with the DAO's select-star mapper. The outer table is
	 * CodigosGeograficos, so an order appears only when at least one of its elements points at an
	 * existing geographic code. Errors are printed and give whatever was read so far.
	 */
	private List<OrdenTrabajoJSON> getPreventivos(){
		List<OrdenTrabajoJSON> list = new ArrayList<OrdenTrabajoJSON>();
		try {
			String query = "SELECT H.*, IFNULL( COUNT(eleId ), 0 ) AS total_eles, IFNULL( SUM(H.count_det), 0 ) AS total_det FROM CodigosGeograficos LEFT JOIN  ((SELECT *, IFNULL( COUNT(l.detElementoId ), 0 ) AS count_det FROM (SELECT * FROM OrdenesTrabajo LEFT JOIN DetalleOT ON otId = detOTId )AS l LEFT JOIN Elementos n ON (detElementoId = eleId )GROUP BY eleId, otId ) as K) H ON eleCGId=codId group by otId";
			Cursor cursor = myDbHelper.getReadableDatabase().rawQuery(query, null);
			GenericRowMapper<OrdenTrabajoJSON > rowMapper = myDbHelper.getOrdenTrabajoDao().getSelectStarRowMapper();
			while(cursor.moveToNext()){
				// A geographic code left without orders joins to no order at all; that row is no order.
				if(cursor.isNull(cursor.getColumnIndex(T.OrdenesTrabajo.otId.name()))) continue;
				// Wrapping the Android cursor as ORMLite DatabaseResults lets the DAO's mapper
				// read the current row by column name, so the extra count columns are ignored by
				// the mapper and read by hand below.
				DatabaseResults mainResult = new AndroidDatabaseResults(cursor, null);
				OrdenTrabajoJSON ot;
				ot = rowMapper.mapRow(mainResult);
				ot.setNumElementos(cursor.getInt(cursor.getColumnIndex("total_eles")));
				ot.setNumActividades(cursor.getInt(cursor.getColumnIndex("total_det")));
				list.add(ot);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	public DatabaseHelper getMyDbHelper() {
		return myDbHelper;
	}
	/**
	 * Unlike the other readers, this one lets SQLException reach its callers, so getAllOTs and
	 * addInfo handle the failure themselves.
	 */
	private List<OrdenTrabajoCorrectivoJSON> getCorrectivos() throws SQLException{
		return myDbHelper.getOrdenTrabajoCorrectivoDao().queryForAll();
	}
	
	/**
	 * Preventive orders come first, then corrective ones. If loading the corrective list throws,
	 * the result keeps only the preventive orders already added.
	 */
	public List<OrdenTrabajo> getAllOTs(){
		ArrayList<OrdenTrabajo> result = new ArrayList<OrdenTrabajo>();
		try {
			result.addAll(getPreventivos());
			result.addAll(getCorrectivos());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Loads a corrective order and fills its origin plus its comments, hours and materials using
	 * the non-preventive flag. Images and state changes are not loaded here. Returns null when the
	 * id is missing or a query fails.
	 */
	public OrdenTrabajoCorrectivoJSON getOTCorrectivoById(int id){
		try {
			OrdenTrabajoCorrectivoJSON ot = (OrdenTrabajoCorrectivoJSON) getMyDbHelper().getOrdenTrabajoCorrectivoDao().queryForId(id);
			if(ot!=null){
				ot.setOtOrigenCorrectivo(getOrigeneByOT(id));
				ot.setOtListComentarios(getComentariosByOT(id,false));
				ot.setOtListHoras(getHorasByOT(id,false));
				ot.setOtListMaterialOT(getMaterialByOT(id,false));
				
				return ot;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Loaded once and cached. Users are sorted by full name ascending, and the logged-in user is
	 * then moved to the front. Example: users A, B and C with B logged in give B, A, C. The field
	 * is assigned before the move, so if no profile is stored the exception from the comparison is
	 * caught and the cached list keeps plain name order.
	 */
	public List<UsuarioJSON> getListUsuario() {
		try {
			if(listUsuario==null){
				QueryBuilder<UsuarioJSON, Integer > queryBuilderUsuario = myDbHelper.getUsuariosDao().queryBuilder();
				queryBuilderUsuario.orderBy(T.Usuarios.usuNombreCompleto.name(), true);
				PreparedQuery<UsuarioJSON > preparedQuery = queryBuilderUsuario.prepare();
				
				listUsuario  = myDbHelper.getUsuariosDao().query(preparedQuery);
				
				// The logged-in user goes first in the list
				PerfilUsuarioJSON perfilLogueado = getPerfilLogueado();
				UsuarioJSON toRemove = null;
				for(UsuarioJSON item : listUsuario){
					if( item.getUsuIdUsuario()==perfilLogueado.getUsuIdUsuario()){
						toRemove = item;
						break;
					}
				}
				if(toRemove != null){
					listUsuario.remove(toRemove);
					listUsuario.add(0, toRemove);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listUsuario;
	}
	/**
	 * Cached after the first successful load and sorted by centre name. cleanAll forces a reload.
	 */
	public List<CentroJSON> getListCentros() {
		try {
			if(listCentro==null){
				QueryBuilder<CentroJSON, Integer > queryBuilder = myDbHelper.getCentrosDao().queryBuilder();
				queryBuilder.orderBy(T.Centros.cenNombre.name(), true);
				PreparedQuery<CentroJSON > preparedQuery = queryBuilder.prepare();
				listCentro  = myDbHelper.getCentrosDao().query(preparedQuery);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listCentro;
	}
	/**
	 * Queried again on every call and ordered by material id. On failure it returns whatever the
	 * field held before, which may be null or an older list.
	 */
	public List<MaterialJSON> getListMateriales() {
		try {
			
				QueryBuilder<MaterialJSON, Integer > queryBuilder = myDbHelper.getMaterialesDao().queryBuilder();
				queryBuilder.orderBy(T.Material.idMat.name(), true);
				PreparedQuery<MaterialJSON > preparedQuery = queryBuilder.prepare();
				listMaterial  = myDbHelper.getMaterialesDao().query(preparedQuery);
				
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listMaterial;
	}
	/**
	 * Same behaviour as getListMateriales, ordered by almacen name.
	 */
	public List<AlmacenJSON> getListAlmacen() {
		try {
			
				QueryBuilder<AlmacenJSON, Integer > queryBuilder = myDbHelper.getAlmacenDao().queryBuilder();
				queryBuilder.orderBy(T.Almacen.almAlmacen.name(), true);
				PreparedQuery<AlmacenJSON > preparedQuery = queryBuilder.prepare();
				listAlmacen  = myDbHelper.getAlmacenDao().query(preparedQuery);
				
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listAlmacen;
	}
	
	/**
	 * Same behaviour as getListMateriales, ordered by instalacion name. getInstalacion reads the
	 * same table without ordering.
	 */
	public List<org.ixvito.emteclient.beans.InstalacionJSON> getListInstalaciones() {
		try {
				QueryBuilder<org.ixvito.emteclient.beans.InstalacionJSON, Integer > queryBuilder = myDbHelper.getInstalacionDao().queryBuilder();
				queryBuilder.orderBy(T.InstalacionJSON.nombreInstalacion.name(), true);
				PreparedQuery<org.ixvito.emteclient.beans.InstalacionJSON > preparedQuery = queryBuilder.prepare();
				listInstalacion  = myDbHelper.getInstalacionDao().query(preparedQuery);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listInstalacion;
	}
	/**
	 * Loads a preventive order by id and fills each child list that is still empty: the
	 * geographic-code tree, and then hours, comments and materials with the preventive flag. The
	 * children are loaded through MyApplication.db rather than through this object. A missing id
	 * makes the getter call throw, and the catch turns that into a null result.
	 */
	public OrdenTrabajoJSON getOTbyId(int id ){
		try {

			Log.d(LOG_TAG, "getOTbyId "+id);
			
			OrdenTrabajoJSON ot = (OrdenTrabajoJSON) getMyDbHelper().getOrdenTrabajoDao().queryForId(id);
			if(ot.getOtId()==id){
				if(ot.getListCG().size()==0) ot.setListCG(MyApplication.db.getCGsByOT(ot.getOtId()));
				
				
				if(ot.getOtListHoras().size()==0) ot.setOtListHoras(MyApplication.db.getHorasByOT(ot.getOtId(),true));
				if(ot.getOtListComentarios().size()==0) ot.setOtListComentarios(MyApplication.db.getComentariosByOT(ot.getOtId(),true));
				if(ot.getOtListMaterialOT().size()==0) ot.setOtListMaterialOT(MyApplication.db.getMaterialByOT(ot.getOtId(),true));
			}
			return ot;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Rebuilds the order's tree from one joined row per detail. Rows are ordered by codId, eleId
	 * and planned date, so each code's and each element's rows arrive together. A new code or
	 * element node is started only when the mapped object differs from the previous one. Example:
	 * rows (C1,E1,D1), (C1,E1,D2), (C1,E2,D3), (C2,E5,D4) give C1 holding E1[D1,D2] and E2[D3],
	 * then C2 holding E5[D4].
	 */
	private List<CodigoGeograficoJSON> getCGsByOT(int otId){
		
		ArrayList<CodigoGeograficoJSON> list = new ArrayList<CodigoGeograficoJSON>();
		try {
			String query = "Select * FROM CodigosGeograficos INNER JOIN Elementos ON CodId=eleCGId INNER JOIN DetalleOT ON detElementoId=eleId WHERE detOTId = ? ORDER BY codId, eleId, detFechaPrevista";
			Cursor cursor = myDbHelper.getReadableDatabase().rawQuery(query,new String[]{otId+""});
			
			GenericRowMapper<CodigoGeograficoJSON> rowMapperCodigoGeografico = myDbHelper.getCodigosGeograficosDao().getSelectStarRowMapper();
			GenericRowMapper<ElementoJSON> rowMapperElemento = myDbHelper.getElementosDao().getSelectStarRowMapper();
			GenericRowMapper<DetalleOrdenTrabajoJSON> rowMapperDetalle = myDbHelper.getDetallesDao().getSelectStarRowMapper();
			
			CodigoGeograficoJSON lastCG = null;
			ElementoJSON lastElemento = null;
			while(cursor.moveToNext()){
				String eleNombre =cursor.getString(cursor.getColumnIndex(T.Elementos.eleNombre.name()));;
				CodigoGeograficoJSON parsedCG = rowMapperCodigoGeografico.mapRow(new AndroidDatabaseResults(cursor, null));
				ElementoJSON parsedElemento = rowMapperElemento.mapRow(new AndroidDatabaseResults(cursor, null));
				DetalleOrdenTrabajoJSON parsedDetalle = rowMapperDetalle.mapRow(new AndroidDatabaseResults(cursor, null));
				// When the element mapped from the joined row does not carry the name read
				// directly from the eleNombre column (compared ignoring case), the element is
				// loaded again by its id.
				if(!parsedElemento.getNombre().equalsIgnoreCase(eleNombre))
					parsedElemento = (ElementoJSON) getMyDbHelper().getElementosDao().queryForId(cursor.getInt(cursor.getColumnIndex(T.Elementos.eleId.name())));
				
				if(lastCG==null || !lastCG.equals(parsedCG)){
					list.add(parsedCG);
					lastCG = parsedCG;
				}
				if(lastElemento==null || !lastElemento.equals(parsedElemento)){
					lastCG.getListElemento().add(parsedElemento);
					lastElemento = parsedElemento;
				}
				// Each detail gets its sub-details through one extra query, ordered by sub-detail
				// id.
				parsedDetalle.setSubDetalles(getDetallesSubByDetalleId(parsedDetalle.getOtdIdOrdenTrabajoDetall()));
				lastElemento.getListDetallesOT().add(parsedDetalle);
			}
			cursor.close();
		} catch (Exception e) {
			// Any failure discards the partly built tree and returns an empty list.
			e.printStackTrace();
			return new ArrayList<CodigoGeograficoJSON>();
		}
		return list;
	}


	/**
	 * The preventive flag is stored as 1 or 0. It separates hours of preventive-table orders from
	 * those of corrective-table orders that share the same otId value. Results are ordered by date
	 * ascending, and an error gives an empty list.
	 */
	private List<HoraJSON> getHorasByOT(int otId, boolean preventivo){
		try {
			QueryBuilder<HoraJSON, Integer > queryBuilder = myDbHelper.getHorasDao().queryBuilder();
			Where<HoraJSON, Integer> where = queryBuilder.where();
			where.eq(T.Horas.horOTId.name(), otId);
			where.and();
			where.eq(T.Horas.horPreventivo.name(), preventivo ? 1 : 0);
			
			queryBuilder.orderBy(T.Horas.horFecha.name(), true);
			
			PreparedQuery<HoraJSON > preparedQuery = queryBuilder.prepare();
			List<HoraJSON> horas  = myDbHelper.getHorasDao().query(preparedQuery);
			return horas;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<HoraJSON>();
	}
	/**
	 * Here the flag is passed as a boolean rather than as 1 or 0. The method is public because
	 * deleteOT and other callers need the image rows to remove their files.
	 */
	public List<ImageItemJSON> getImagenesByOT(int otId,boolean preventivo){
		try {
			QueryBuilder<ImageItemJSON, Integer> queryBuilder = myDbHelper.getImagenesDao().queryBuilder();
			Where<ImageItemJSON, Integer> where = queryBuilder.where();
			where.eq(T.Photos.imgOTId.name(), otId);
			where.and();
			where.eq(T.Photos.imgIsPreventivo.name(), preventivo);
			
			PreparedQuery<ImageItemJSON > preparedQuery = queryBuilder.prepare();
			List<ImageItemJSON> images  = myDbHelper.getImagenesDao().query(preparedQuery);
			return images;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<ImageItemJSON>();
	}
	/**
	 * Collects every order to send back: those in state ESTADO_EJECUTADA or with otModificada
	 * equal to OT_EDITADA or OT_NUEVA, from both tables. Preventive orders get their tree,
	 * comments, hours, materials and images. Corrective ones also get their origin and state
	 * changes. An error in the corrective part still returns the preventive orders already added.
	 */
	public List<OrdenTrabajo> getFinishedPartialOTs(){
		List<OrdenTrabajo> list = new ArrayList<OrdenTrabajo>();
		
		
		try {
			QueryBuilder<OrdenTrabajoJSON, Integer > qb = myDbHelper.getOrdenTrabajoDao().queryBuilder();
			// The nested or calls build the condition estado = EJECUTADA OR (modificada = EDITADA
			// OR modificada = NUEVA).
			Where<OrdenTrabajoJSON, Integer> where = qb.where();
				where.or(
						where.eq(T.OrdenesTrabajo.otEstado.name(), OrdenTrabajo.ESTADO_EJECUTADA),
						where.or(
								where.eq(T.OrdenesTrabajo.otModificada.name(), OrdenTrabajo.OT_EDITADA),
								where.eq(T.OrdenesTrabajo.otModificada.name(), OrdenTrabajo.OT_NUEVA)
						)
					);
			
				Log.e(LOG_TAG, "getFinishedPartialOTs:"+where.prepare().getStatement());
				
			PreparedQuery<OrdenTrabajoJSON > preparedQuery = qb.prepare();
			 
			List<OrdenTrabajoJSON> preventivas = myDbHelper.getOrdenTrabajoDao().query(preparedQuery);
			
			
			for(OrdenTrabajoJSON item : preventivas){
				item.setListCG(getCGsByOT(item.getOtId()));
				item.setOtListComentarios(getComentariosByOT(item.getOtId(),true));
				item.setOtListHoras(getHorasByOT(item.getOtId(),true));
				item.setOtListMaterialOT(getMaterialByOT(item.getOtId(),true));
			}
			
			for(OrdenTrabajoJSON item : preventivas){
				item.setOtListImages(getImagenesByOT(item.getOtId(),true));
			}
			
			
			list.addAll(preventivas);
			
		
			// The corrective table is filtered with the same condition, using the column names
			// from T.OrdenesTrabajo.
			QueryBuilder<OrdenTrabajoCorrectivoJSON, Integer > qbC = myDbHelper.getOrdenTrabajoCorrectivoDao().queryBuilder();
			Where<OrdenTrabajoCorrectivoJSON, Integer> whereC = qbC.where();
				whereC.or(
						whereC.eq(T.OrdenesTrabajo.otEstado.name(), OrdenTrabajo.ESTADO_EJECUTADA),
						whereC.or(
								whereC.eq(T.OrdenesTrabajo.otModificada.name(), OrdenTrabajo.OT_EDITADA),
								whereC.eq(T.OrdenesTrabajo.otModificada.name(), OrdenTrabajo.OT_NUEVA)
						)
					);
			
			PreparedQuery<OrdenTrabajoCorrectivoJSON > preparedQueryC = qbC.prepare();
			List<OrdenTrabajoCorrectivoJSON> correctivas = myDbHelper.getOrdenTrabajoCorrectivoDao().query(preparedQueryC);
			for(OrdenTrabajoCorrectivoJSON item : correctivas){
				item.setOtOrigenCorrectivo(getOrigeneByOT(item.getOtId()));
				item.setOtListComentarios(getComentariosByOT(item.getOtId(),false));
				item.setOtListHoras(getHorasByOT(item.getOtId(),false));
				item.setOtListMaterialOT(getMaterialByOT(item.getOtId(),false));
				item.setOtListCambiosEstados(getCambioestadoByOT(item.getOtId()));
			}
			for(OrdenTrabajoCorrectivoJSON item : correctivas){
				item.setOtListImages(getImagenesByOT(item.getOtId(),false));
			}
			list.addAll(correctivas);
			
			Log.e(LOG_TAG, "getFinishedPartialOTs:"+list.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return list;
	}

	/**
	 * Returns the origin only when exactly one row references the order. Zero rows, several rows
	 * or an error give null.
	 */
	private OrigenCorrectivoJSON getOrigeneByOT(int otId){
		try {
			QueryBuilder<OrigenCorrectivoJSON, Integer > queryBuilder = myDbHelper.getOrigenesDao().queryBuilder();
			queryBuilder.where().eq(T.OrigenesCorrectivo.oriOtId.name(), otId);
			PreparedQuery<OrigenCorrectivoJSON > preparedQuery = queryBuilder.prepare();
			List<OrigenCorrectivoJSON> origenes  = myDbHelper.getOrigenesDao().query(preparedQuery);
			if(origenes.size()==1) return origenes.get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns a detail's sub-details in id order, or an empty list on error. getCGsByOT and
	 * deleteOT call it for each detail.
	 */
	public List<DetalleOrdenTrabajoSubJSON> getDetallesSubByDetalleId(int detalleId){
		try {
			QueryBuilder<DetalleOrdenTrabajoSubJSON, Integer > queryBuilder = myDbHelper.getDetallesSubDao().queryBuilder();
			queryBuilder.where().eq(T.DetalleOTSub.otdsIdOrdenTrabajoDetalle.name(), detalleId);
			queryBuilder.orderBy(T.DetalleOTSub.otdsIdOrdenTrabajoDetalleSub.name(), true);
			PreparedQuery<DetalleOrdenTrabajoSubJSON > preparedQuery = queryBuilder.prepare();
			
			List<DetalleOrdenTrabajoSubJSON> detalles  = myDbHelper.getDetallesSubDao().query(preparedQuery);
			return detalles;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<DetalleOrdenTrabajoSubJSON>();
	}
	/**
	 * Narrows the sub-details of a detail to one grouping text. The texts to pass come from
	 * getHeaderAgrupSubActiv.
	 */
	public List<DetalleOrdenTrabajoSubJSON> getDetallesSubByDetalleIdHeader(int detalleId,String agr){
		try {
			QueryBuilder<DetalleOrdenTrabajoSubJSON, Integer > queryBuilder = myDbHelper.getDetallesSubDao().queryBuilder();
			Where<DetalleOrdenTrabajoSubJSON, Integer> where = queryBuilder.where();
			where.eq(T.DetalleOTSub.otdsIdOrdenTrabajoDetalle.name(), detalleId);
			where.and();
			where.eq(T.DetalleOTSub.otsAgrTexto.name(), agr);
			queryBuilder.orderBy(T.DetalleOTSub.otdsIdOrdenTrabajoDetalleSub.name(), true);
			PreparedQuery<DetalleOrdenTrabajoSubJSON > preparedQuery = queryBuilder.prepare();
			
			List<DetalleOrdenTrabajoSubJSON> detalles  = myDbHelper.getDetallesSubDao().query(preparedQuery);
			return detalles;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<DetalleOrdenTrabajoSubJSON>();
	}
	/**
	 * Comments are filtered by order id and preventive flag (1 or 0) and ordered by date
	 * ascending.
	 */
	private List<ComentarioJSON> getComentariosByOT(int otId,boolean preventivo){
		try {
			QueryBuilder<ComentarioJSON, Integer > queryBuilder = myDbHelper.getComentariosDao().queryBuilder();
			Where<ComentarioJSON, Integer> where = queryBuilder.where();
			where.eq(T.Comentarios.comOTId.name(), otId);
			where.and();
			where.eq(T.Comentarios.comPreventivo.name(), preventivo ? 1 : 0);
			queryBuilder.orderBy(T.Comentarios.comFecha.name(), true);
			PreparedQuery<ComentarioJSON > preparedQuery = queryBuilder.prepare();
			
			List<ComentarioJSON> comentarios  = myDbHelper.getComentariosDao().query(preparedQuery);
			return comentarios;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<ComentarioJSON>();
	}
	/**
	 * Materials are filtered the same way and ordered by matFecha ascending.
	 */
	private List<MaterialOTJSON> getMaterialByOT(int otId,boolean preventivo){
		try {
			QueryBuilder<MaterialOTJSON, Integer > queryBuilder = myDbHelper.getMaterialesOTDao().queryBuilder();
			Where<MaterialOTJSON, Integer> where = queryBuilder.where();
			where.eq(T.MaterialOTJSON.matOTId.name(), otId);
			where.and();
			where.eq(T.MaterialOTJSON.matPreventivo.name(), preventivo ? 1 : 0);
			
			queryBuilder.orderBy(T.MaterialOTJSON.matFecha.name(), true);
			
			PreparedQuery<MaterialOTJSON > preparedQuery = queryBuilder.prepare();
			List<MaterialOTJSON> material  = myDbHelper.getMaterialesOTDao().query(preparedQuery);
			return material;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<MaterialOTJSON>();
	}
	/**
	 * Returns all state-change rows stored under the order id, in no set order. insertCambioEstado
	 * keeps at most one per order.
	 */
	private List<CambioEstado> getCambioestadoByOT(int otId){
		try {
			QueryBuilder<CambioEstado, Integer > queryBuilder = myDbHelper.getCambioEstadoDao().queryBuilder();
			queryBuilder.where().eq(T.CambioEstado.otId.name(), otId);
			PreparedQuery<CambioEstado > preparedQuery = queryBuilder.prepare();
			List<CambioEstado> cambios = myDbHelper.getCambioEstadoDao().query(preparedQuery);
			return cambios;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<CambioEstado>();
	}
	
	/**
	 * Returns the cached profile, or tries the table again while none is cached, so null stays
	 * possible until a profile row exists.
	 */
	public PerfilUsuarioJSON getPerfilLogueado() {
		if(perfilLogueado != null ) return perfilLogueado;
		
		try {
			List<PerfilUsuarioJSON> list = myDbHelper.getPerfilesDao().queryForAll();
			if(list.size()>0) perfilLogueado = list.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return perfilLogueado;
	}
	/**
	 * Empties the profile table before inserting, so the new profile is the only row and becomes
	 * the first row that is cached. A failure midway can leave the table empty and the old profile
	 * cached.
	 */
	public void updatePerfil(PerfilUsuarioJSON perfil){
		try {
			myDbHelper.getPerfilesDao().executeRaw("delete from PerfilesUsuario");
			myDbHelper.getPerfilesDao().createIfNotExists(perfil);
			List<PerfilUsuarioJSON> list = myDbHelper.getPerfilesDao().queryForAll();
			if(list.size()>0) perfilLogueado = list.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Unlike queryForAllInstalaciones, this reads only the corrective table and has no try block,
	 * so database errors reach the caller. GROUP BY gives each name once.
	 */
	public List<String> queryForAllInstalacionesCorrectivo() {
		Cursor cursor = myDbHelper.getReadableDatabase().rawQuery("SELECT otInstalacion from OrdenesTrabajoCorrectivo group by otInstalacion",new String[]{});
		List<String> list = new ArrayList<String>();
		while(cursor.moveToNext()){
			list.add(cursor.getString(cursor.getColumnIndex(T.OrdenesTrabajo.otInstalacion.name())));
		}
		cursor.close();
		return list;
	}
	/**
	 * Lists each geographic-code name of corrective orders once, with the same unguarded error
	 * behaviour.
	 */
	public List<String> queryForAllCGCorrectivo() {
		Cursor cursor = myDbHelper.getReadableDatabase().rawQuery("SELECT otcNombreCG from OrdenesTrabajoCorrectivo group by otcNombreCG ",new String[]{});
		List<String> list = new ArrayList<String>();
		while(cursor.moveToNext())
			list.add(cursor.getString(cursor.getColumnIndex(T.OrdenesTrabajoCorrectivo.otcNombreCG.name())));
		
		cursor.close();
		return list;
	}
	/**
	 * The preventive flag on the hour decides which table the parent order is loaded from. The
	 * parent is marked OT_EDITADA and saved before the hour row is updated. A lookup that returns
	 * null throws outside the try, so the hour is not saved. The return value is the number of
	 * rows the DAO updated, or 0 on SQLException.
	 */
	public int updateHoras(HoraJSON hora) {
		
		if(hora.isOthPreventivo()){
			OrdenTrabajoJSON ot = getOTbyId(hora.getOtIdOrdenTrabajo());
			ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
			updateOT(ot);
		}else{
			OrdenTrabajoCorrectivoJSON ot = getOTCorrectivoById(hora.getOtIdOrdenTrabajo());
			ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
			updateOT(ot);
		}
		
		try {
			int resultado = myDbHelper.getHorasDao().update(hora);
			return resultado;
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}
	/**
	 * Follows the same steps as updateHoras for a comment row.
	 */
	public int updateComentarios(ComentarioJSON comentario) {
		
		if(comentario.isOthPreventivo()){
			OrdenTrabajoJSON ot = getOTbyId(comentario.getOtIdOrdenTrabajo());
			ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
			updateOT(ot);
		}else{
			OrdenTrabajoCorrectivoJSON ot = getOTCorrectivoById(comentario.getOtIdOrdenTrabajo());
			ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
			updateOT(ot);
		}
		
		try {
			int resultado = myDbHelper.getComentariosDao().update(comentario);
			return resultado;
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Counts corrective orders of one otTipo per state as {state, count} pairs. Example: four
	 * orders in state 1 and two in state 3 give {{1,4},{3,2}}. The array is sized from the
	 * cursor's row count before the loop.
	 */
	private int[][] countOtCorrectivo(int type){
		int[][] resultados;
		String query = "SELECT otEstado, count(*) as contador FROM OrdenesTrabajoCorrectivo WHERE otTipo = "+type+" group by otEstado";
		Cursor cursor = myDbHelper.getReadableDatabase().rawQuery(query, new String[]{});
		Log.d(LOG_TAG, query);
		
		resultados = new int[cursor.getCount()][2];
		int count = 0;
		while(cursor.moveToNext()){
			resultados[count][0] = cursor.getInt(cursor.getColumnIndex("otEstado"));
			resultados[count][1] = cursor.getInt(cursor.getColumnIndex("contador"));
			
			Log.d(LOG_TAG, "["+resultados[count][0]+","+resultados[count][1]+"]");
			
			count++;
		}
		cursor.close();
		return resultados;
	}
	
	/**
	 * Does the same count against OrdenesTrabajo for the preventive-side types.
	 */
	private int[][] countOtPreventivos(int type){
		int[][] resultados;
		String query = "SELECT otEstado, count(*) as contador FROM OrdenesTrabajo WHERE otTipo = "+type+" group by otEstado";
		Cursor cursor = myDbHelper.getReadableDatabase().rawQuery(query, new String[]{});
		Log.d(LOG_TAG, query);
		
		resultados = new int[cursor.getCount()][2];
		int count = 0;
		while(cursor.moveToNext()){
			resultados[count][0] = cursor.getInt(cursor.getColumnIndex("otEstado"));
			resultados[count][1] = cursor.getInt(cursor.getColumnIndex("contador"));
			
			Log.d(LOG_TAG, "["+resultados[count][0]+","+resultados[count][1]+"]");
			
			count++;
		}
		cursor.close();
		return resultados;
	}
	
	/**
	 * Returns counters for states 1, 2, 3 and 5 in that fixed order, summing over every otTipo
	 * code of the type. Example: CONDUCTIVO with type 2 giving {{1,4},{3,2}} and type 3 giving
	 * {{1,1},{4,7}} yields {{1,5},{2,0},{3,2},{5,0}}; state 4 falls to the default branch and is
	 * dropped. If a count query fails, the counters gathered so far are still returned.
	 */
	public int[][]	countOtByType(OrdenTrabajo.OTType type ){
		int[][] counts = {
				{1,0},
				{2,0},
				{3,0},
				{5,0}
				};
		ArrayList<int[][]> resultados = new ArrayList<int[][]>();
		
		
		// Used only to log how long the counting took.
		long time = System.currentTimeMillis();
		try {
			switch (type) {
			case CONDUCTIVO:
				resultados.add(countOtPreventivos(2));
				resultados.add(countOtPreventivos(3));
				break;
			case PREDICTIVO:
				resultados.add(countOtPreventivos(4));
				break;
			case PREVENTIVO:
				resultados.add(countOtPreventivos(1));
				break;
			case CORRECTIVO:
				resultados.add(countOtCorrectivo(1));
				break;
			case OTROS:
				resultados.add(countOtCorrectivo(2));
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		for( int[][] item : resultados){
			for( int[] inner : item){
				switch (inner[0]) {
				case 1:
					counts[0][1] += inner[1];
					break;
				case 2:
					counts[1][1] += inner[1];
					break;
				case 3:
					counts[2][1] += inner[1];
					break;
				case 5:
					counts[3][1] += inner[1];
					break;
				default:
					break;
				}
			}
		}
		Log.e(LOG_TAG, "getOTByType "+type.name()+" "+(System.currentTimeMillis()-time));
		
		for( int[] item : counts){
			Log.d(LOG_TAG, "["+item[0]+","+item[1]+"]");
		}
		
		
		return counts;	
	}

	/**
	 * Clears the cached lists and profile, then drops and recreates every table through the
	 * helper. listAlmacen, listMaterial and listInstalacion are not reset because their getters
	 * query again on every call.
	 */
	public void cleanAll() {
		try {
			Log.e(LOG_TAG, "CLEAN ALL!!!!");
			listUsuario = null;
			periodicidades = null;
			listCentro = null;
			perfilLogueado = null;
			myDbHelper.dropAllTables();
			myDbHelper.onCreate(myDbHelper.getWritableDatabase(), myDbHelper.getConnectionSource());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Applies the server's answer in one transaction. Orders now in state EJECUTADA are deleted
	 * locally, and the rest are reset to OT_SIN_CAMBIOS and saved so they drop out of
	 * getFinishedPartialOTs. deleteOT and updateOT catch their own errors, so only a failure
	 * outside them rolls the transaction back and returns false.
	 */
	public boolean updateOTs(final List<OrdenTrabajo> o){
		try {
			TransactionManager.callInTransaction(myDbHelper.getConnectionSource(),
					new Callable<Void>()
					{
						@Override
						public Void call() throws Exception
						{
							for(OrdenTrabajo item : o){
								if(item.getOtEstado()==OrdenTrabajo.ESTADO_EJECUTADA){
									deleteOT(item);
								}else{
									item.setOtModificada(OrdenTrabajo.OT_SIN_CAMBIOS);
									updateOT(item);
								}
							}
							return null;
						}
					});
			
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Loads the full order first, including its tree and children, so that deleteOT can walk and
	 * remove all of it.
	 */
	private boolean deleteOTById(int id, boolean preventivo){
		Log.d(LOG_TAG, "DELETE by Id:"+id);
		if(preventivo){
			return deleteOT(getOTbyId(id));
		}else{
			return deleteOT(getOTCorrectivoById(id));
		}
	}
	/**
	 * Removes an order and what it owns in this order: the signature file, the image files and
	 * image rows, then hours, comments and materials. For a preventive order it then removes the
	 * details with their sub-details, then elements and geographic codes left with nothing under
	 * them, and finally the order row. A corrective order has its origin removed before its row.
	 * Errors are printed and stop the remaining steps.
	 */
	private boolean deleteOT(OrdenTrabajo ot){
		try {
			Log.d(LOG_TAG, "DELETE:"+ot);
			
			//Borrado de firma
			if(ot.getOtFicheroFirma()!=null ){
				File f = new File(ot.getOtFicheroFirma());
				if(f.exists()) f.delete();
			}
			//Borrado de imagenes
			List<ImageItemJSON> images = getImagenesByOT(ot.getOtId(), ot instanceof OrdenTrabajoJSON);
			for(ImageItemJSON item : images){
				if(item.getImgURL().toLowerCase().startsWith("file:")){
					try {
						File f = new File(item.getImgURL().split("file://")[1]);
						f.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				getMyDbHelper().getImagenesDao().delete(item);
			}
			
			if(ot instanceof OrdenTrabajoJSON){
				List<HoraJSON> horas = getHorasByOT(ot.getOtId(), true);
				for(HoraJSON item : horas){
					deleteHora(item);
				}
				
				List<ComentarioJSON> comentarios = getComentariosByOT(ot.getOtId(), true);
				for(ComentarioJSON item : comentarios){
					deleteComentario(item);
				}
				
				List<MaterialOTJSON> materiales = getMaterialByOT(ot.getOtId(), true);
				for(MaterialOTJSON item : materiales){
					deleteMaterialOT(item);
				}
				
				// The tree comes from the order object itself, so it must already be loaded, as
				// getOTbyId does, for the details to be found.
				for(CodigoGeograficoJSON item : ((OrdenTrabajoJSON)ot).getListCG()){
					for(ElementoJSON item2 : item.getListElemento()){
						for(DetalleOrdenTrabajoJSON item3 : item2.getListDetallesOT()){
							deleteDetalle(item3);
							List<DetalleOrdenTrabajoSubJSON> subs = getDetallesSubByDetalleId(item3.getOtdIdOrdenTrabajoDetall());
							for(DetalleOrdenTrabajoSubJSON item4 : subs){
								deleteDetalleSub(item4);
							}
						}
						// Once this order's details are gone, any remaining detail row belongs to
						// another order, so an element is removed only when nothing references it
						// any more. The same rule then applies to the geographic code and its
						// elements.
						if(!hasMoreChilden(item2)) deleteElemento(item2);
					}
					if(!hasMoreChilden(item)) deleteCG(item);
				}
				myDbHelper.getOrdenTrabajoDao().delete((OrdenTrabajoJSON) ot);
			}else if(ot instanceof OrdenTrabajoCorrectivoJSON){
				List<HoraJSON> horas = getHorasByOT(ot.getOtId(), false);
				for(HoraJSON item : horas){
					deleteHora(item);
				}
				
				List<ComentarioJSON> comentarios = getComentariosByOT(ot.getOtId(), false);
				for(ComentarioJSON item : comentarios){
					deleteComentario(item);
				}
				
				List<MaterialOTJSON> materiales = getMaterialByOT(ot.getOtId(), false);
				for(MaterialOTJSON item : materiales){
					deleteMaterialOT(item);
				}
				deleteOrigen(((OrdenTrabajoCorrectivoJSON) ot).getOtOrigenCorrectivo());
				myDbHelper.getOrdenTrabajoCorrectivoDao().delete(((OrdenTrabajoCorrectivoJSON) ot));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Converts a periodicity abbreviation into seconds as days × 24 × 3600; for example, 7 days
	 * gives 604800. The table is read once into the cache. The match is found with indexOf on a
	 * probe holding only the abbreviation, so it depends on PeriocidadJSON.equals. An unknown
	 * abbreviation makes get(-1) throw, and the method returns 0.
	 */
	public long getPeriodicidad(String detPeriodicidad) {
		try {
			if(periodicidades==null){
				periodicidades = myDbHelper.getPeriodicidadesDao().queryForAll();
			}
			PeriocidadJSON p = new PeriocidadJSON();
			p.setPerAbreviatura(detPeriodicidad);
			return periodicidades.get(periodicidades.indexOf(p)).getPerDias()*24*3600;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * The parent order is marked OT_EDITADA only when exactly one detail row was updated. Zero
	 * rows or an error return false and leave the order unmarked.
	 */
	public boolean updateDetalle(DetalleOrdenTrabajoJSON det) {
		Log.w(LOG_TAG, "UpdateDetalle:"+det);
		try {
			int result = myDbHelper.getDetallesDao().update(det);
			if(result==1){
				OrdenTrabajoJSON ot = getOTbyId(det.getOtIdOrdenTrabajo());
				ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
				updateOT(ot);
				return true;
			}else{
				return false;
			}
		
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Picks the DAO from the runtime class. Success means exactly one row was updated, and any
	 * other OrdenTrabajo subtype returns false.
	 */
	public boolean updateOT(OrdenTrabajo ot) {
		Log.d(LOG_TAG, ot.toString());
		try {
			if(ot instanceof OrdenTrabajoJSON) return myDbHelper.getOrdenTrabajoDao().update((OrdenTrabajoJSON) ot)==1;
			if(ot instanceof OrdenTrabajoCorrectivoJSON) return myDbHelper.getOrdenTrabajoCorrectivoDao().update((OrdenTrabajoCorrectivoJSON) ot)==1;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Unlike updateDetalle, this saves only the sub-detail and does not mark the parent order as
	 * edited.
	 */
	public boolean updateDetalleSub(DetalleOrdenTrabajoSubJSON sub) {
		Log.d(LOG_TAG, sub.toString());
		try {
			return myDbHelper.getDetallesSubDao().update(sub)==1;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * createIfNotExists returns the stored row, and its generated id is copied back into the
	 * caller's object so that later updateHoras or deleteHora calls match the row. The parent
	 * order is then marked OT_EDITADA. Returns false if the insert or the parent lookup fails.
	 */
	public boolean insertHora(HoraJSON h) {
		try {
			HoraJSON hora = (HoraJSON) myDbHelper.getHorasDao().createIfNotExists(h);
			h.setOthIdOrdenTrabajoHora(hora.getOthIdOrdenTrabajoHora());
			if(h.isOthPreventivo()){
				OrdenTrabajoJSON ot = getOTbyId(h.getOtIdOrdenTrabajo());
				ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
				updateOT(ot);
			}else{
				OrdenTrabajoCorrectivoJSON ot = getOTCorrectivoById(h.getOtIdOrdenTrabajo());
				ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
				updateOT(ot);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Counts the detail rows that still reference the element. On a query error it returns false,
	 * which lets deleteOT remove the element.
	 */
	private boolean hasMoreChilden(ElementoJSON hijo){
		boolean hasChildren =  false;
		try {
			String query = "Select detId FROM Elementos INNER JOIN DetalleOT ON detElementoId=eleId WHERE eleId = ?";
			Cursor cursor = myDbHelper.getReadableDatabase().rawQuery(query,new String[]{hijo.getEleIdElemento()+""});
			int counter = cursor.getCount();
			cursor.close();
			
			return counter>0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasChildren;
	}
	/**
	 * Counts the elements still pointing at the geographic code, with the same false result on
	 * error.
	 */
	private boolean hasMoreChilden(CodigoGeograficoJSON hijo){
		boolean hasChildren =  false;
		try {
			String query = "Select eleId  FROM Elementos INNER JOIN CodigosGeograficos  ON CodId=eleCGId  WHERE CodId= ?";
			Cursor cursor = myDbHelper.getReadableDatabase().rawQuery(query,new String[]{hijo.getCodGerograficoId()+""});
			int counter = cursor.getCount();
			cursor.close();
			
			return counter>0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasChildren;
	}
	/**
	 * Marks the owning order OT_EDITADA before deleting the detail. Success means exactly one row
	 * was deleted.
	 */
	private boolean deleteDetalle(DetalleOrdenTrabajoJSON item) {
		try {
			OrdenTrabajoJSON ot = getOTbyId(item.getOtIdOrdenTrabajo());
			ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
			updateOT(ot);
			int deleted = myDbHelper.getDetallesDao().delete(item);
			return deleted==1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	private boolean deleteDetalleSub(DetalleOrdenTrabajoSubJSON item) {
		try {
			int deleted = myDbHelper.getDetallesSubDao().delete(item);
			return deleted==1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Uses the element's own order id to mark that order as edited before the delete.
	 */
	private boolean deleteElemento(ElementoJSON item) {
		try {
			OrdenTrabajoJSON ot = getOTbyId(item.getOtIdOrdenTrabajo());
			ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
			updateOT(ot);
			int deleted = myDbHelper.getElementosDao().delete(item);
			return deleted==1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	private boolean deleteCG(CodigoGeograficoJSON item) {
		try {
			int deleted = myDbHelper.getCodigosGeograficosDao().delete(item);
			return deleted==1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * The preventive flag picks the table of the parent order to mark before the hour row is
	 * deleted. A missing parent throws inside the try, so the hour is kept and the method returns
	 * false.
	 */
	public boolean deleteHora(HoraJSON item) {
		try {
			if(item.isOthPreventivo()){
				OrdenTrabajoJSON ot = getOTbyId(item.getOtIdOrdenTrabajo());
				ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
				updateOT(ot);
			}else{
				OrdenTrabajoCorrectivoJSON ot = getOTCorrectivoById(item.getOtIdOrdenTrabajo());
				ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
				updateOT(ot);
			}
			int deleted = myDbHelper.getHorasDao().delete(item);
			return deleted==1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * A null origin counts as deleted, since corrective orders may have none.
	 */
	private boolean deleteOrigen(OrigenCorrectivoJSON item) {
		if(item==null) return true;
		try {
			int deleted = myDbHelper.getOrigenesDao().delete(item);
			return deleted==1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The id is copied back to the caller's comment, and the flag of the stored row decides which
	 * parent table is marked.
	 */
	public boolean insertComentario(ComentarioJSON comment) {
		try {
			ComentarioJSON c_return = (ComentarioJSON) myDbHelper.getComentariosDao().createIfNotExists(comment);
			comment.setOtcIdOrdenTrabajoComentario(c_return.getOtcIdOrdenTrabajoComentario());
			if(c_return.isOthPreventivo()){
				OrdenTrabajoJSON ot = getOTbyId(c_return.getOtIdOrdenTrabajo());
				ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
				updateOT(ot);
			}else{
				OrdenTrabajoCorrectivoJSON ot = getOTCorrectivoById(c_return.getOtIdOrdenTrabajo());
				ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
				updateOT(ot);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean deleteComentario(ComentarioJSON item) {
		try {
			if(item.isOthPreventivo()){
				OrdenTrabajoJSON ot = getOTbyId(item.getOtIdOrdenTrabajo());
				ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
				updateOT(ot);
			}else{
				OrdenTrabajoCorrectivoJSON ot = getOTCorrectivoById(item.getOtIdOrdenTrabajo());
				ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
				updateOT(ot);
			}
			int deleted = myDbHelper.getComentariosDao().delete(item);
			return deleted==1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Replaces the whole Material catalogue in one transaction, but only when the message carries
	 * a non-empty list. A missing or empty list keeps the stored catalogue, and an error rolls
	 * back the delete together with the inserts.
	 */
	public void insertMaterial(final JSONMessage m){
		
		try {
			TransactionManager.callInTransaction(myDbHelper.getConnectionSource(),
					new Callable<Void>()
					{
						@Override
						public Void call() throws Exception
						{
							if(m.getListMaterial()!=null && m.getListMaterial().size()>0){
								
								myDbHelper.getMaterialesDao().executeRaw("delete from Material");
								for(MaterialJSON material: m.getListMaterial()){
									myDbHelper.getMaterialesDao().createIfNotExists(material);
								}
								
							}
							return null;
						}
					});
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The parent order id is read from the stored row, while the preventive flag is read from the
	 * caller's object.
	 */
	public boolean insertMaterialOT(MaterialOTJSON m) {
		try {
			MaterialOTJSON material = (MaterialOTJSON) myDbHelper.getMaterialesOTDao().createIfNotExists(m);
			m.setOtmIdOrdenTrabajoMaterial(material.getOtmIdOrdenTrabajoMaterial());
			if(m.isOthPreventivo()){
				OrdenTrabajoJSON ot = getOTbyId(material.getOtmIdOrdenTrabajo());
				ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
				updateOT(ot);
			}else{
				OrdenTrabajoCorrectivoJSON ot = getOTCorrectivoById(material.getOtmIdOrdenTrabajo());
				ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
				updateOT(ot);
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean deleteMaterialOT(MaterialOTJSON item) {
		try {
			if(item.isOthPreventivo()){
				OrdenTrabajoJSON ot = getOTbyId(item.getOtmIdOrdenTrabajo());
				ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
				updateOT(ot);
			}else{
				OrdenTrabajoCorrectivoJSON ot = getOTCorrectivoById(item.getOtmIdOrdenTrabajo());
				ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
				updateOT(ot);
			}
			int deleted = myDbHelper.getMaterialesOTDao().delete(item);
			return deleted==1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}	
	
	public boolean insertCambioEstado(CambioEstado cambio) {
		try {
			// The order's earlier changes are deleted before the insert, so only its latest state
			// change is kept.
			myDbHelper.getCambioEstadoDao().executeRaw("DELETE FROM CambioEstado WHERE otId = ?", String.valueOf(cambio.getOtId()));
			CambioEstado result = (CambioEstado) myDbHelper.getCambioEstadoDao().createIfNotExists(cambio);
			cambio.setOtId(result.getOtId());
			
			// The corrective table is tried first, so if both tables hold the same id, the
			// corrective order is the one marked OT_EDITADA.
			OrdenTrabajo ot = getOTCorrectivoById(result.getOtId());
			if(ot==null) ot = getOTbyId(result.getOtId());
			ot.setOtModificada(OrdenTrabajo.OT_EDITADA);
			updateOT(ot);

			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Writes a server message in one transaction: orders with their trees and children, then the
	 * catalogues and the profile, then deletion of local orders the message does not list as live.
	 * Rows are added with createIfNotExists, so a row whose id already exists is left unchanged.
	 * Child inserts sit in empty catches so one bad row does not abort the rest. Any error outside
	 * them rolls back the whole message.
	 */
	public void addInfo(final JSONMessage m){
		try {
			TransactionManager.callInTransaction(myDbHelper.getConnectionSource(),
					new Callable<Void>()
					{
						@Override
						public Void call() throws Exception
						{
							// Null order lists become empty ones, so the loops below can run
							// without null checks on them.
							if(m.getListOT()==null) m.setListOT(new ArrayList<OrdenTrabajoJSON>());
							if(m.getListOTCorrectivo()==null) m.setListOTCorrectivo( new ArrayList<OrdenTrabajoCorrectivoJSON>());
							
							
							for(OrdenTrabajoJSON ot : m.getListOT()){
								// Each received order id joins the live list, if the message has
								// one, so the pruning step below never deletes an order that
								// arrived in this same message.
								if(m.getListOTvivas()!=null) m.getListOTvivas().add(ot.getOtId());
								
								myDbHelper.getOrdenTrabajoDao().createIfNotExists(ot);
								for(CodigoGeograficoJSON codGeografico : ot.getListCG() ){
									
									myDbHelper.getCodigosGeograficosDao().createIfNotExists(codGeografico);
									for(ElementoJSON elemento : codGeografico.getListElemento()){
										// The element is linked to the code it is nested under
										// before the insert. The nesting in the message is what
										// ties them together.
										elemento.setEleCGId(codGeografico.getCodGerograficoId());
										myDbHelper.getElementosDao().createIfNotExists(elemento);
										
										
										for(DetalleOrdenTrabajoJSON orden : elemento.getListDetallesOT()){
											myDbHelper.getDetallesDao().createIfNotExists(orden);
											
											for(DetalleOrdenTrabajoSubJSON sub : orden.getSubDetalles()){
												myDbHelper.getDetallesSubDao().createIfNotExists(sub);
											}
										}
									}
								}
								if(ot.getOtListComentarios()!=null){
									for(ComentarioJSON item : ot.getOtListComentarios()){
										// The preventive flag is set before each insert so the
										// per-order readers, which filter on it, find these rows
										// under the right order table. Corrective children get
										// false below.
										item.setOthPreventivo(true);
										try {
											myDbHelper.getComentariosDao().createIfNotExists(item);
										} catch (Exception e) {
										}
									}
								}
								
								if(ot.getOtListHoras()!=null){
									for(HoraJSON item : ot.getOtListHoras()){
										item.setOthPreventivo(true);
										try {
											myDbHelper.getHorasDao().createIfNotExists(item);
										} catch (Exception e) {
										}
									}
								}
								if(ot.getOtListImages()!=null){
									for(ImageItemJSON item : ot.getOtListImages()){
										try {
											item.setImgId(0);
											myDbHelper.getImagenesDao().createOrUpdate(item);
										} catch (Exception e) {
										}
									}
								}
								
								if(ot.getOtListMaterialOT()!=null){
									for(MaterialOTJSON item : ot.getOtListMaterialOT()){
										try {
											myDbHelper.getMaterialesOTDao().createIfNotExists(item);
										} catch (Exception e) {
										}
									}
								}
								if(ot.getOtListCambiosEstados()!=null){
									for(CambioEstado item : ot.getOtListCambiosEstados()){
										try {
											myDbHelper.getCambioEstadoDao().createIfNotExists(item);
										} catch (Exception e) {
										}
									}
								}
							}
							for(OrdenTrabajoCorrectivoJSON ot : m.getListOTCorrectivo()){
								if(m.getListOTvivasCorrectivo()!=null) m.getListOTvivasCorrectivo().add(ot.getOtId());
								
								myDbHelper.getOrdenTrabajoCorrectivoDao().createIfNotExists(ot);
								myDbHelper.getOrigenesDao().createIfNotExists(ot.getOtOrigenCorrectivo());
								
								for(ComentarioJSON item : ot.getOtListComentarios()){
									item.setOthPreventivo(false);
									try {
										myDbHelper.getComentariosDao().createIfNotExists(item);
									} catch (Exception e) {
									}
								}
								for(HoraJSON item : ot.getOtListHoras()){
									item.setOthPreventivo(false);
									try {
										myDbHelper.getHorasDao().createIfNotExists(item);
									} catch (Exception e) {
									}
								}
								for(MaterialOTJSON item : ot.getOtListMaterialOT()){
									item.setOthPreventivo(false);
									try {
										myDbHelper.getMaterialesOTDao().createIfNotExists(item);
									} catch (Exception e) {
									}
								}
								if(ot.getOtListImages()!=null){
									for(ImageItemJSON item : ot.getOtListImages()){
										try {
											item.setImgId(0);
											myDbHelper.getImagenesDao().createOrUpdate(item);
										} catch (Exception e) {
										}
									}
								}
								
								for(CambioEstado item : ot.getOtListCambiosEstados()){
									try {
										myDbHelper.getCambioEstadoDao().createIfNotExists(item);
									} catch (Exception e) {
									}
								}
							}
							if(m.getListInstalacion()!=null && m.getListInstalacion().size()>0){
								for(org.ixvito.emteclient.beans.InstalacionJSON item : m.getListInstalacion()){
									myDbHelper.getInstalacionDao().createIfNotExists(item);
								}
							}
							if(m.getListUsuario()!=null && m.getListUsuario().size()>0){
								for(UsuarioJSON item : m.getListUsuario()){
									myDbHelper.getUsuariosDao().createIfNotExists(item);
								}
							}
							if(m.getListCentros()!=null && m.getListCentros().size()>0){
								for(CentroJSON item : m.getListCentros()){
									myDbHelper.getCentrosDao().createIfNotExists(item);
								}
							}
							
							if(m.getListAlmacen()!=null && m.getListAlmacen().size()>0){
								for(AlmacenJSON item : m.getListAlmacen()){
									myDbHelper.getAlmacenDao().createIfNotExists(item);
								}
							}
							
							if(m.getListPeriocidades()!=null && m.getListPeriocidades().size()>0){
								for(PeriocidadJSON item : m.getListPeriocidades()){
									myDbHelper.getPeriodicidadesDao().createIfNotExists(item);
								}
							}
							// The codigoGeografico catalogue is replaced wholesale whenever a
							// non-empty list arrives, while the other catalogues above are only
							// merged.
							if(m.getListCG()!=null && m.getListCG().size()>0){
								myDbHelper.getCodGeoDao().executeRaw("delete from codigoGeografico ");
								for(CodGeoJSON item : m.getListCG()){
									myDbHelper.getCodGeoDao().createIfNotExists(item);
								}
							}
							if(m.getListUnidadsMedida()!=null && m.getListUnidadsMedida().size()>0){
								for(UnidadMedidaJSON item : m.getListUnidadsMedida()){
									myDbHelper.getUnidadesDao().createIfNotExists(item);
								}
							}
							
							// Only the table is written here; the cached perfilLogueado field is
							// not touched.
							PerfilUsuarioJSON perfil = m.getPerfilUsuario();
							if(perfil!=null){
								myDbHelper.getPerfilesDao().createIfNotExists(perfil);
							}
							
											
							
							// Work orders no longer sent by the server are removed locally
							if(m.getListOTvivas()!=null && m.getListOTvivas().size()>0){
								
								// Builds a NOT IN list of the live ids; for example, [3, 8] gives
								// "... where otId not in (3,8)". Each stored order outside the
								// list is then deleted with its children through deleteOTById.
								String sLive = "";
								Log.d(LOG_TAG, "LIVE PR TOTAL:"+m.getListOTvivas().size());
								String deleteQuery = "SELECT  otId from OrdenesTrabajo  where otId not  in (";
								for(Integer item : m.getListOTvivas()){
									sLive+=item+",";
									deleteQuery += item + ",";
								}
								Log.d(LOG_TAG, "LIVE PR:"+sLive);
								deleteQuery = deleteQuery.substring(0, deleteQuery.length()-1)+")";
								
									
								
								SQLiteDatabase db = myDbHelper.getWritableDatabase();
								Cursor cursor = db.rawQuery(deleteQuery, new String[]{});
								while(cursor.moveToNext()){
									int deleteId = cursor.getInt(cursor.getColumnIndex("otId"));
									
									deleteOTById(deleteId,true);
								}
								cursor.close();
							}else if (m.getListOTvivas()!=null){
								List<OrdenTrabajoJSON> list = getPreventivos();
								for(OrdenTrabajoJSON item : list){
									deleteOT(item);
								}
							}
								
							// Applies the same pruning to corrective orders, with the same rule
							// for an empty or null live list.
							if(m.getListOTvivasCorrectivo()!=null && m.getListOTvivasCorrectivo().size()>0){
								String sLive = "";
								Log.d(LOG_TAG, "LIVE CO TOTAL:"+m.getListOTvivasCorrectivo().size());
								String deleteQuery = "SELECT  otId from OrdenesTrabajoCorrectivo  where otId not  in (";
								for(Integer item : m.getListOTvivasCorrectivo()){
									sLive+=item+",";
									deleteQuery += item + ",";
								}
								Log.d(LOG_TAG, "LIVE CO:"+sLive);
								deleteQuery = deleteQuery.substring(0, deleteQuery.length()-1)+")";
								
								
								SQLiteDatabase db = myDbHelper.getWritableDatabase();
								Cursor cursor = db.rawQuery(deleteQuery, new String[]{});
								while(cursor.moveToNext()){
									int deleteId = cursor.getInt(cursor.getColumnIndex("otId"));
									deleteOTById(deleteId,false);
								}
								cursor.close();
							}else if (m.getListOTvivasCorrectivo()!=null){
								List<OrdenTrabajoCorrectivoJSON> list = getCorrectivos();
								for(OrdenTrabajoCorrectivoJSON item : list){
									deleteOT(item);
								}
							}
							
							
							return null;
						}
					});
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
	}

	/**
	 * Adds the row counts of both order tables in one scalar query. An error gives 0.
	 */
	public int getCountOTs() {
		
		try {
			Cursor cursor = myDbHelper.getReadableDatabase().rawQuery(" SELECT ( SELECT COUNT(*) FROM OrdenesTrabajo )+(SELECT COUNT(*) FROM  OrdenesTrabajoCorrectivo )", null);
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			Log.d(LOG_TAG, "GetCount:"+count);
			cursor.close();
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
		
	}

	/**
	 * Returns the codigoGeografico catalogue rows of one centre, ordered by the codigoGeografico
	 * column and mapped with the DAO's select-star mapper. An error gives the rows read so far.
	 */
	public List<CodGeoJSON> getCodGeoByCentroId(int centroId){
		String query = "SELECT * FROM codigoGeografico WHERE idCentro = "+centroId +" order by codigoGeografico asc";
		List<CodGeoJSON> list = new ArrayList<CodGeoJSON>();
		try {
			Cursor cursor = myDbHelper.getReadableDatabase().rawQuery(query, null);
			
			GenericRowMapper<CodGeoJSON> rowMapper = myDbHelper.getCodGeoDao().getSelectStarRowMapper();
			
			
			while(cursor.moveToNext()){
				CodGeoJSON parsed = rowMapper.mapRow(new AndroidDatabaseResults(cursor, null));
				list.add(parsed);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Lists each grouping text once for a detail; each text can be passed to
	 * getDetallesSubByDetalleIdHeader to fetch that group's sub-details.
	 */
	public List<String> getHeaderAgrupSubActiv(int idActividad) {
		String query = "SELECT DISTINCT otsAgrTexto FROM DetalleOTSub WHERE "+T.DetalleOTSub.otdsIdOrdenTrabajoDetalle.name()+" = "+idActividad;
		List<String> list = new ArrayList<String>();
		try {
			Cursor cursor = myDbHelper.getReadableDatabase().rawQuery(query, null);
			while(cursor.moveToNext()){
				String  parsed = cursor.getString(0);
				list.add(parsed);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Reads the instalacion table by the column names in T.InstalacionJSON, without the ordering
	 * or the field cache used by getListInstalaciones.
	 */
	public List<org.ixvito.emteclient.beans.InstalacionJSON> getInstalacion() {
		List<org.ixvito.emteclient.beans.InstalacionJSON> list = new ArrayList<org.ixvito.emteclient.beans.InstalacionJSON>();
		try {
			Cursor cursor = myDbHelper.getReadableDatabase().rawQuery("SELECT * FROM instalacion", null);
			while(cursor.moveToNext()){
				
				org.ixvito.emteclient.beans.InstalacionJSON parsed = new org.ixvito.emteclient.beans.InstalacionJSON();
				parsed.setIdInstalacion(cursor.getInt(cursor.getColumnIndex(T.InstalacionJSON.idInstalacion.name())));
				parsed.setNombreInstalacion(cursor.getString(cursor.getColumnIndex(T.InstalacionJSON.nombreInstalacion.name())));
				list.add(parsed);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * The subquery returns each element of the order once, even when it has several details. Only
	 * the name and reference are filled on the returned beans.
	 */
	public List<ElementoJSON> getElementoByOT(int otId){
		
		String q = "SELECT * FROM Elementos WHERE "+T.Elementos.eleId.name()+" IN (SELECT "+T.DetalleOT.detElementoId.name()+" FROM DetalleOT WHERE "+T.DetalleOT.detOTId.name()+" = "+otId+")";
		List<ElementoJSON> list = new ArrayList<ElementoJSON>();
		try {
			Cursor cursor = myDbHelper.getReadableDatabase().rawQuery(q, null);
			while(cursor.moveToNext()){
				ElementoJSON parsed = new ElementoJSON();
				parsed.setNombre(cursor.getString(cursor.getColumnIndex(T.Elementos.eleNombre.name())));
				parsed.setReferencia(cursor.getString(cursor.getColumnIndex(T.Elementos.eleReferencia.name())));
				list.add(parsed);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
}
