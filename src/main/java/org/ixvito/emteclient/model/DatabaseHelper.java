/*
 * Opens the app's local SQLite file through ORMLite, builds its tables from the annotated bean
 * classes, and hands out one DAO per bean. Each DAO getter creates its DAO from the helper's
 * connection source on first use and caches it in a field until close() clears the fields. A
 * change of database version calls onUpgrade, which drops every bean table except the servers
 * table. It then rebuilds them all through onCreate and adds a column to the servers table, so
 * only the servers rows survive an upgrade.
 */
package org.ixvito.emteclient.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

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
import org.ixvito.emteclient.beans.InstalacionJSON;
import org.ixvito.emteclient.beans.MaterialJSON;
import org.ixvito.emteclient.beans.MaterialOTJSON;
import org.ixvito.emteclient.beans.OrdenTrabajoCorrectivoJSON;
import org.ixvito.emteclient.beans.OrdenTrabajoJSON;
import org.ixvito.emteclient.beans.OrigenCorrectivoJSON;
import org.ixvito.emteclient.beans.PerfilUsuarioJSON;
import org.ixvito.emteclient.beans.PeriocidadJSON;
import org.ixvito.emteclient.beans.Servidores;
import org.ixvito.emteclient.beans.UnidadMedidaJSON;
import org.ixvito.emteclient.beans.UsuarioJSON;

/**
 * Holds both the schema definition and the DAO cache. The getters and dropAllTables work on the
 * connectionSource field inherited from OrmLiteSqliteOpenHelper, while onCreate and onUpgrade
 * build tables on the source passed to them.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Log tag built from the simple class name, used only by the outer failure branch of
     * onUpgrade.
     */
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    // name of the database file for the application
    private static final String DATABASE_NAME = "EMTEServiceIMAN.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 83;

    /**
     * Cached DAOs, one per bean class, each null until its getter first succeeds and again after
     * close(). They are raw Dao types, so the compiler checks neither the entity nor the id type.
     */
    private Dao codigosGeograficosDao = null;
    private Dao comentariosDao = null;
    private Dao detallesDao = null;
    private Dao detallesSubDao = null;
    private Dao elementosDao = null;
    private Dao horasDao = null;
    private Dao ordenTrabajoDao = null;
    private Dao ordenTrabajoCorrectivoDao = null;
    private Dao origenesDao = null;
    private Dao perfilesDao = null;
    private Dao periodicidadesDao = null;
    private Dao usuariosDao = null;
    private Dao centrosDao = null;
    private Dao servidoresDao = null;
    private Dao unidadesDao = null;
    private Dao imagenesDao = null;
    private Dao codGeoDao = null;
    private Dao materailesDao = null;
    private Dao materialesOTDao = null;
    private Dao cambioEstadoDao = null;
    private Dao instalacionDao = null;
    private Dao almacenDao = null;

    /**
     * Passes a null cursor factory, so SQLite's default cursors are used.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * Each getter with a null check follows the same lazy pattern: create the DAO for its bean on
     * the first call, store it in the field, and return the stored instance on every later call.
     */
    public Dao getImagenesDao() {
        if(null == imagenesDao) {
            try {
                imagenesDao = DaoManager.createDao(connectionSource, ImageItemJSON.class);
            } catch (SQLException e) {
                // On a SQLException only the stack trace is printed, the field stays null and null
                // is returned, so callers must expect null, and the next call tries to create the
                // DAO again.
                e.printStackTrace();
            }
        }
        return imagenesDao;
    }
    public Dao getUnidadesDao() {
        if(null == unidadesDao) {
            try {
                unidadesDao = DaoManager.createDao(connectionSource, UnidadMedidaJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return unidadesDao;
    }
    public Dao getCodigosGeograficosDao() {
        if(null == codigosGeograficosDao) {
            try {
                codigosGeograficosDao = DaoManager.createDao(connectionSource, CodigoGeograficoJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return codigosGeograficosDao;
    }
    public Dao getServidoresDao() {
        if(null == servidoresDao) {
            try {
                servidoresDao = DaoManager.createDao(connectionSource, Servidores.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return servidoresDao;
    }
    /**
     * Package-private, unlike most getters here, so only code in the model package can reach the
     * comments DAO directly.
     */
    Dao getComentariosDao() {
        if(null == comentariosDao) {
            try {
                comentariosDao = DaoManager.createDao(connectionSource, ComentarioJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return comentariosDao;
    }
    /**
     * Also package-private, limiting direct access to the hours DAO to the model package.
     */
    Dao getHorasDao() {
        if(null == horasDao) {
            try {
                horasDao = DaoManager.createDao(connectionSource, HoraJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return horasDao;
    }
    public Dao getOrdenTrabajoDao() {
        if(null == ordenTrabajoDao) {
            try {
                ordenTrabajoDao = DaoManager.createDao(connectionSource, OrdenTrabajoJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return ordenTrabajoDao;
    }
    public Dao getOrdenTrabajoCorrectivoDao() {
        if(null == ordenTrabajoCorrectivoDao) {
            try {
                ordenTrabajoCorrectivoDao = DaoManager.createDao(connectionSource, OrdenTrabajoCorrectivoJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return ordenTrabajoCorrectivoDao;
    }
    public Dao getOrigenesDao() {
        if(null == origenesDao) {
            try {
                origenesDao = DaoManager.createDao(connectionSource, OrigenCorrectivoJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return origenesDao;
    }
    public Dao getPerfilesDao() {
        if(null == perfilesDao) {
            try {
                perfilesDao = DaoManager.createDao(connectionSource, PerfilUsuarioJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return perfilesDao;
    }
    public Dao getPeriodicidadesDao() {
        if(null == periodicidadesDao) {
            try {
                periodicidadesDao = DaoManager.createDao(connectionSource, PeriocidadJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return periodicidadesDao;
    }
    public Dao getUsuariosDao() {
        if(null == usuariosDao) {
            try {
                usuariosDao = DaoManager.createDao(connectionSource, UsuarioJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return usuariosDao;
    }
    public Dao getCentrosDao() {
        if(null == centrosDao) {
            try {
                centrosDao = DaoManager.createDao(connectionSource, CentroJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return centrosDao;
    }
    public Dao getCodGeoDao() {
        if(null == codGeoDao) {
            try {
                codGeoDao = DaoManager.createDao(connectionSource, CodGeoJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return codGeoDao;
    }
    public Dao getElementosDao() {
        if(null == elementosDao) {
            try {
                elementosDao = DaoManager.createDao(connectionSource, ElementoJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return elementosDao;
    }
    public Dao getDetallesDao() {
        if(null == detallesDao) {
            try {
                detallesDao = DaoManager.createDao(connectionSource, DetalleOrdenTrabajoJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return detallesDao;
    }
    public Dao getDetallesSubDao() {
        if(null == detallesSubDao) {
            try {
                detallesSubDao = DaoManager.createDao(connectionSource, DetalleOrdenTrabajoSubJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return detallesSubDao;
    }
    /**
     * Has no null check, so every call builds a new DAO for MaterialJSON and overwrites the field,
     * which close() also clears.
     */
    public Dao getMaterialesDao() {

        try {
            materailesDao = DaoManager.createDao(connectionSource, MaterialJSON.class);
        } catch (SQLException e) {
            // If creation fails, the field keeps the DAO stored by an earlier call, possibly null,
            // and that is what gets returned.
            e.printStackTrace();
        }

        return materailesDao;
    }
    public Dao getMaterialesOTDao() {
        if(null == materialesOTDao) {
            try {
                materialesOTDao = DaoManager.createDao(connectionSource, MaterialOTJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return materialesOTDao;
    }

    public Dao getCambioEstadoDao() {
        if(null == cambioEstadoDao) {
            try {
                cambioEstadoDao = DaoManager.createDao(connectionSource, CambioEstado.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return cambioEstadoDao;
    }

    public Dao getInstalacionDao() {
        if(null == instalacionDao) {
            try {
                instalacionDao = DaoManager.createDao(connectionSource, InstalacionJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return instalacionDao;
    }

    public Dao getAlmacenDao() {
        if(null == almacenDao) {
            try {
                almacenDao = DaoManager.createDao(connectionSource, AlmacenJSON.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return almacenDao;
    }



    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create
     * the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // Tables are created one by one in this order. A SQLException from any of them skips the
        // remaining ones and is rethrown unchecked, which makes opening the database fail.
        try {
            TableUtils.createTable(connectionSource, CodigoGeograficoJSON.class);
            TableUtils.createTable(connectionSource, DetalleOrdenTrabajoJSON.class);
            TableUtils.createTable(connectionSource, DetalleOrdenTrabajoSubJSON.class);
            TableUtils.createTable(connectionSource, ComentarioJSON.class);
            TableUtils.createTable(connectionSource, ElementoJSON.class);
            TableUtils.createTable(connectionSource, HoraJSON.class);
            TableUtils.createTable(connectionSource, OrdenTrabajoJSON.class);
            TableUtils.createTable(connectionSource, OrdenTrabajoCorrectivoJSON.class);
            TableUtils.createTable(connectionSource, OrigenCorrectivoJSON.class);
            TableUtils.createTable(connectionSource, PerfilUsuarioJSON.class);
            TableUtils.createTable(connectionSource, PeriocidadJSON.class);
            TableUtils.createTable(connectionSource, UsuarioJSON.class);
            TableUtils.createTable(connectionSource, CentroJSON.class);
            TableUtils.createTable(connectionSource, UnidadMedidaJSON.class);
            TableUtils.createTable(connectionSource, ImageItemJSON.class);
            TableUtils.createTable(connectionSource, CodGeoJSON.class);
            TableUtils.createTable(connectionSource, MaterialJSON.class);
            TableUtils.createTable(connectionSource, MaterialOTJSON.class);
            TableUtils.createTable(connectionSource, CambioEstado.class);
            TableUtils.createTable(connectionSource, InstalacionJSON.class);
            TableUtils.createTable(connectionSource, AlmacenJSON.class);
            try {
                // Servidores is the one table that dropAllTables leaves in place, so during an
                // upgrade this create meets an existing table. Any exception from it is swallowed
                // so that onCreate still completes.
                TableUtils.createTable(connectionSource, Servidores.class);
            } catch (Exception e) {
                // the servers table is kept across upgrades, so it may already exist
            }
        } catch (SQLException e) {
            // Wrapped because onCreate cannot declare the checked SQLException.
            throw new RuntimeException(e);
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. This allows you to adjust
     * the various data to match the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // Dropping must come before onCreate, because creating a bean table that still exists
            // throws, and onCreate would turn that into a RuntimeException and abort the upgrade.
            dropAllTables();
            onCreate(sqLiteDatabase, connectionSource);
            try {
                // Runs after onCreate, so the servers table exists whether it was kept or newly
                // created. If the column is already present, SQLite rejects the ALTER and the
                // error is only logged.
                String sql = "ALTER TABLE 'Servidores' ADD COLUMN serSecure BOOLEAN;";
                // Uses the DAO bound to the helper's own connectionSource rather than the source
                // passed into onUpgrade. It also caches that DAO for later callers.
                getServidoresDao().executeRaw(sql);
            } catch (SQLException e) {
                // A failed ALTER does not abort the upgrade; the rebuilt tables stay as they are.
                Log.e(DatabaseHelper.class.getName(), "Error ", e);
            }
        } catch (Exception e) {
            // Any other failure is logged with the old version and rethrown, so opening the
            // database fails instead of continuing with an unknown schema.
            Log.e(TAG, "error upgrading db "+DATABASE_NAME+"from ver "+oldVer);
            throw new RuntimeException(e);
        }
    }

    /**
     * Public, so callers can also use it outside an upgrade to wipe stored data. Servidores is not
     * in the list, so server rows are kept, and a later onCreate is needed before the bean DAOs
     * have tables again.
     */
    public void dropAllTables() {
        try {
            // Passing true makes ORMLite ignore errors such as a missing table, so a partly built
            // schema can still be cleared.
            TableUtils.dropTable(connectionSource, CodigoGeograficoJSON.class, true);
            TableUtils.dropTable(connectionSource, DetalleOrdenTrabajoJSON.class, true);
            TableUtils.dropTable(connectionSource, DetalleOrdenTrabajoSubJSON.class, true);
            TableUtils.dropTable(connectionSource, ComentarioJSON.class, true);
            TableUtils.dropTable(connectionSource, ElementoJSON.class, true);
            TableUtils.dropTable(connectionSource, HoraJSON.class, true);
            TableUtils.dropTable(connectionSource, OrdenTrabajoJSON.class, true);
            TableUtils.dropTable(connectionSource, OrdenTrabajoCorrectivoJSON.class, true);
            TableUtils.dropTable(connectionSource, OrigenCorrectivoJSON.class, true);
            TableUtils.dropTable(connectionSource, PerfilUsuarioJSON.class, true);
            TableUtils.dropTable(connectionSource, PeriocidadJSON.class, true);
            TableUtils.dropTable(connectionSource, UsuarioJSON.class, true);
            TableUtils.dropTable(connectionSource, CentroJSON.class, true);
            TableUtils.dropTable(connectionSource, UnidadMedidaJSON.class, true);
            TableUtils.dropTable(connectionSource, ImageItemJSON.class, true);
            TableUtils.dropTable(connectionSource, CodGeoJSON.class, true);
            TableUtils.dropTable(connectionSource, MaterialJSON.class, true);
            TableUtils.dropTable(connectionSource, MaterialOTJSON.class, true);
            TableUtils.dropTable(connectionSource, CambioEstado.class, true);
            TableUtils.dropTable(connectionSource, InstalacionJSON.class, true);
            TableUtils.dropTable(connectionSource, AlmacenJSON.class, true);
        } catch (SQLException e) {
            // Any SQLException that is not ignored is rethrown unchecked, and the remaining tables
            // in the list are then not dropped.
            throw new RuntimeException(e);
        }
    }
    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        // Closes the parent's connection source first, then clears every cached DAO. Each getter
        // then creates a new DAO on its next call instead of returning one made before the close.
        super.close();
        codigosGeograficosDao = null;
        comentariosDao = null;
        detallesDao = null;
        detallesSubDao = null;
        elementosDao = null;
        horasDao = null;
        ordenTrabajoDao = null;
        ordenTrabajoCorrectivoDao = null;
        origenesDao = null;
        perfilesDao = null;
        periodicidadesDao = null;
        usuariosDao = null;
        centrosDao = null;
        servidoresDao = null;
        unidadesDao = null;
        imagenesDao = null;
        codGeoDao = null;
        materailesDao = null;
        materialesOTDao = null;
        cambioEstadoDao = null;
        instalacionDao = null;
        almacenDao = null;
    }
}
