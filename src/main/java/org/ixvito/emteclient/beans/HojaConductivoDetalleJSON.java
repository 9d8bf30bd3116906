/*
 * Plain holder for one detail line, with nine private fields reached through getters and setters,
 * plus three shared Integer constants. It has no persistence annotations and no equality override,
 * so instances compare by reference. The boxed Integer fields stay null until set.
 * hcFechaRealizado is a primitive long and reads 0 until assigned.
 */
package org.ixvito.emteclient.beans;

public class HojaConductivoDetalleJSON {

    /**
     * These constants hold 1, 2 and 3. Being static, they belong to the class and never form part
     * of an instance's serialized state.
     */
    public static final transient Integer RESULTADO_OK = 1;
    public static final transient Integer RESULTADO_NO_OK = 2;
    public static final transient Integer RESULTADO_NO_PROCEDE = 3;
    private long hcFechaRealizado;
    /**
     * Boxed, so it can be null. Unboxing a null here into an int, or using it in arithmetic,
     * throws NullPointerException.
     */
    private Integer hcIdResultado;
    private Integer hcdIdHojaDetalle;
    private String hcdDescripcion;
    private String hcdObservacion;
    /**
     * Boxed Integer like the other ids here, so an unset value reads null rather than 0.
     */
    private Integer hcdCorrectivo;
    private Integer hcdIdOperario;
    private String hcdNombreInstalacion;
    private Integer hcdIdInstalacion;

    public Integer getHcdIdHojaDetalle() {
        return hcdIdHojaDetalle;
    }

    public void setHcdIdHojaDetalle(Integer hcdIdHojaDetalle) {
        this.hcdIdHojaDetalle = hcdIdHojaDetalle;
    }

    public String getHcdDescripcion() {
        return hcdDescripcion;
    }

    public void setHcdDescripcion(String hcdDescripcion) {
        this.hcdDescripcion = hcdDescripcion;
    }

    public String getHcdObservacion() {
        return hcdObservacion;
    }

    public void setHcdObservacion(String hcdObservacion) {
        this.hcdObservacion = hcdObservacion;
    }

    public long getHcFechaRealizado() {
        return hcFechaRealizado;
    }

    public void setHcFechaRealizado(long hcFechaRealizado) {
        this.hcFechaRealizado = hcFechaRealizado;
    }

    public Integer getHcdCorrectivo() {
        return hcdCorrectivo;
    }

    public void setHcdCorrectivo(Integer hcdCorrectivo) {
        this.hcdCorrectivo = hcdCorrectivo;
    }

    public Integer getHcIdResultado() {
        return hcIdResultado;
    }

    public void setHcIdResultado(Integer hcIdResultado) {
        this.hcIdResultado = hcIdResultado;
    }

    public Integer getHcdIdOperario() {
        return hcdIdOperario;
    }

    public void setHcdIdOperario(Integer hcdIdOperario) {
        this.hcdIdOperario = hcdIdOperario;
    }

    public String getHcdNombreInstalacion() {
        return hcdNombreInstalacion;
    }

    public void setHcdNombreInstalacion(String hcdNombreInstalacion) {
        this.hcdNombreInstalacion = hcdNombreInstalacion;
    }

    public Integer getHcdIdInstalacion() {
        return hcdIdInstalacion;
    }

    public void setHcdIdInstalacion(Integer hcdIdInstalacion) {
        this.hcdIdInstalacion = hcdIdInstalacion;
    }
}
