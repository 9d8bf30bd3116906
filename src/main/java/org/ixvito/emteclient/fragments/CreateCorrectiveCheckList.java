/*
 * Dialog fragment that creates a corrective maintenance request for one installation element.
 * newInstance puts the element id in the arguments, onCreate reads it back, and onAttach keeps the
 * activity for building the dialog and its toasts. onCreateDialog fills a priority spinner from
 * resources and a geographic code spinner from the local database. The Create button validates the
 * form, wraps one request in an array and hands it to CorrectivoOMCreator before closing the
 * dialog. The code list comes from the centre of the first conduction sheet held by MyApplication,
 * so that list must not be empty.
 */
package org.ixvito.emteclient.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.CodGeoJSON;
import org.ixvito.emteclient.beans.SolicitudOtrosMantenimientosJSON;
import org.ixvito.emteclient.communication.CorrectivoOMCreator;

public class CreateCorrectiveCheckList extends DialogFragment {	
	private Context context;
	/**
	 * Installation element id copied into each request; it survives fragment recreation because it
	 * travels in the fragment arguments.
	 */
	private int childElemento;
	    
    public static CreateCorrectiveCheckList newInstance(int childElemento) {
        Bundle arguments = new Bundle();
    	CreateCorrectiveCheckList fragment = new CreateCorrectiveCheckList();
    	arguments.putInt("childElemento", childElemento);
        fragment.setArguments(arguments);
        return fragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	this.context = activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        childElemento = getArguments().getInt("childElemento");
    }
 
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View vtitle = inflater.inflate(R.layout.conexion_dialog_title, null);
        TextView dialog_title = (TextView) vtitle.findViewById(R.id.conexion_dialog_title);
        dialog_title.setText(getString(R.string.crear_correctivo));
        
        final View v = inflater.inflate(R.layout.create_correctivo_checklist, null);
        
        final EditText description = (EditText) v.findViewById(R.id.editTextDescripcionCorrectivo);
        final Spinner priority = (Spinner) v.findViewById(R.id.spinnerPrioridad);
        priority.setAdapter(null);
        ArrayAdapter<String> prioridadAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_spinner_item, 
        		inflater.getContext().getResources().getStringArray(R.array.PrioridadString));
        prioridadAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        priority.setAdapter(prioridadAdapter);
        
        final Spinner codgeografico = (Spinner) v.findViewById(R.id.spinnerCodgeografico);
        // Two parallel lists are built: spinnerCG holds the labels shown, and spinnerCGvalues
        // holds the objects at the same index, so a selected position picks the matching code.
        List<CodGeoJSON> cgList = MyApplication.db.getCodGeoByCentroId(MyApplication.getHojasConductivo().get(0).getHcIdCentro());
        final ArrayList<String> spinnerCG = new ArrayList<>();
        final ArrayList<CodGeoJSON> spinnerCGvalues = new ArrayList<>();
        for (Iterator<CodGeoJSON> iterator = cgList.iterator(); iterator.hasNext();) {
        	 CodGeoJSON cg = iterator.next();
        	 spinnerCG.add(cg.getCodigoGeografico());
        	 spinnerCGvalues.add(cg);
        }
        ArrayAdapter<String> cgAdapter = new ArrayAdapter<>(v.getContext(), android.R.layout.simple_spinner_item, spinnerCG);
        cgAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        codgeografico.setAdapter(cgAdapter);
            
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
        	.setCustomTitle(vtitle)
            .setView(v)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.crear), null)
            .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            	public void onClick(View view) {
                	//first check description field
                	String descript = description.getText().toString().trim();
                	// An empty or blank description is refused: the message is set on the field
                	// and the dialog stays open.
                	if(descript.length() == 0){
                		description.requestFocus();
            		    description.setError( "Campo obligatorio" );
                		return;
                	}
                	            	            	
                	// PrioridadString and PrioridadInt are read at the same index, so choosing the
                	// third label sends the third integer; both arrays must have the same length.
                	int prior = v.getContext().getResources().getIntArray(R.array.PrioridadInt)[priority.getSelectedItemPosition()];
                	// A centre with no geographic codes has nothing selected, and nothing can
                	// be sent.
                	if(codgeografico.getSelectedItemPosition() < 0){
                		Toast.makeText(context, getString(R.string.codigo_geografico) + ": " + getString(R.string.error_field_required), Toast.LENGTH_LONG).show();
                		return;
                	}
                	CodGeoJSON codGeo = spinnerCGvalues.get(codgeografico.getSelectedItemPosition());
                	SolicitudOtrosMantenimientosJSON[] solicitudList = new SolicitudOtrosMantenimientosJSON[1];
                	SolicitudOtrosMantenimientosJSON solicitud = new SolicitudOtrosMantenimientosJSON();
                	solicitudList[0] = solicitud;
            		// The trimmed text is sent, so "  leak " goes out as "leak".
            		solicitud.setDescripcion(descript);
            		solicitud.setPrioridad(prior);
            		solicitud.setInstalacion(childElemento);
            		solicitud.setIdCodGeografico(codGeo.getIdCodGeografico());
            		
            		// The request runs asynchronously and the dialog is dismissed at once, without
            		// waiting for the outcome. On success the callback only clears the description
            		// field.
            		new CorrectivoOMCreator(inflater.getContext(), new CorrectivoOMCreator.OnFinished() {
    					@Override
    					public void onFinished(boolean result) {
    						if(result) description.setText("");
    					}
            		}).execute(solicitudList);
            		alertDialog.dismiss();
            	}
                });
            }
        });
        return alertDialog;                
    }
}
