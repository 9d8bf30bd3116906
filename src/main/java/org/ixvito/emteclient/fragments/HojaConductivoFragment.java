/*
 * Shows the details of the first sheet in the app-wide sheet list in an expandable list, grouped
 * by installation name. The client and the operator each sign in a dialog pad. Each signature is
 * saved as a PNG in the app's files directory, and its path is written back onto that same first
 * sheet. Closing checks that both paths are set, runs SaveCheckListTask, and only on a true result
 * swaps this screen for the centres list. The dialogs and the transaction use the activity
 * captured in onAttach, so they need the fragment to be attached.
 */
package org.ixvito.emteclient.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.activities.MainActivity;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.adapters.ExpandableListAdapter;
import org.ixvito.emteclient.beans.HojaConductivoDetalleJSON;
import org.ixvito.emteclient.beans.HojaConductivoJSON;
import org.ixvito.emteclient.communication.SaveCheckListTask;

public class HojaConductivoFragment extends Fragment {
	private final static String LOG_TAG = "HojaConductivoFragment";
	private ExpandableListView expListView;
	private HashMap<String, List<HojaConductivoDetalleJSON>> listDataChild;
	private List<String> listDataHeader;
	/**
	 * Read once in onCreateView and used only by prepareListData to build the groups.
	 */
	private HojaConductivoJSON currenthojaConductivo;
	/**
	 * Null until onAttach runs; the signature dialogs and cerrarHoja depend on it.
	 */
	private Activity myAct = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.hoja_conductivo,
				container, false);

		// Throws if the shared sheet list is empty, so at least one sheet must be loaded before
		// this screen opens.
		currenthojaConductivo= MyApplication.getHojasConductivo().get(0);
		((TextView)v.findViewById(R.id.textNombreCentro)).setText((getArguments()!=null)?getArguments().getString("centroInfoCheck"):"");

		Button btnFirmaCliente= (Button)v.findViewById(R.id.btnFirmaCliente);
		Button btnFirmaOperario= (Button)v.findViewById(R.id.btnFirmaOperario);
		Button btnCerrarHoja= (Button)v.findViewById(R.id.btnCerrarHoja);

		btnFirmaCliente.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getSignatureCliente();
			}
		});


		btnFirmaOperario.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getSignatureOperario();
			}
		});

		btnCerrarHoja.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Fetches the first sheet again at click time, so it checks the signature paths
				// the dialogs wrote after the view was built.
				HojaConductivoJSON currenthojaConductivo= MyApplication.getHojasConductivo().get(0);
				// Both the client and operator paths must be non-null and non-empty; a missing one
				// shows the alert and nothing is saved.
				if (currenthojaConductivo.getFicheroFirmaCliente()==null || currenthojaConductivo.getFicheroFirmaCliente().isEmpty() || currenthojaConductivo.getFicheroFirmaOperario()==null || currenthojaConductivo.getFicheroFirmaOperario().isEmpty() )
				{
					AlertDialog alertDialog = new AlertDialog.Builder(myAct)
					.setMessage(R.string.requiere_firmar_hoja)
					.setPositiveButton(R.string.ok, null)
					.show();
				}


				else
				{
					new SaveCheckListTask(getActivity(), result ->
					{
						// On a false result the screen stays put, so the user can retry.
						if (result)
						{
							cerrarHoja();
						}
					}
					).execute();
				}

			}
		});

		// get the listview
		expListView = (ExpandableListView) v.findViewById(R.id.lvExp);

		// preparing list data
		prepareListData();

		// Needs listDataHeader and listDataChild filled by prepareListData just above.
		final ExpandableListAdapter listAdapter = new ExpandableListAdapter(container.getContext(), listDataHeader, listDataChild,getActivity());

		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {


			// Lives inside this listener and is -1 before any group opens. Expanding group 2 and
			// then group 4 collapses 2, so at most one group stays open.
			int previousItem = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				if (groupPosition != previousItem)
					// Cerrar grupo expansible previo
					expListView.collapseGroup(previousItem);

				previousItem = groupPosition;
			}
		});

		// setting list adapter
		expListView.setAdapter(listAdapter);

		return v;

	}

	/**
	 * Replaces this screen with the centres list, passing "destino" OBTENER_CHECK_LIST, and adds
	 * the change to the back stack so Back returns here.
	 */
	private void cerrarHoja()
	{
		FragmentTransaction transaction = ((AppCompatActivity) myAct).getSupportFragmentManager().beginTransaction();
		ObtenerCentrosList obtenerCentro = new ObtenerCentrosList();
		Bundle bundle=new Bundle();
		bundle.putInt("destino",MainActivity.OBTENER_CHECK_LIST);
		obtenerCentro.setArguments(bundle);
		transaction.replace(R.id.container, obtenerCentro,
				"id66");

		transaction.addToBackStack(null).commit();
	}

	private void prepareListData()
	{
		// Groups details by installation name in first-seen order. For names A, B, A the headers
		// are [A, B], A maps to two details and B to one. The first detail of each group is also
		// its first child.
		listDataHeader = new ArrayList<>();
		listDataChild = new HashMap<>();

		// Recorrer la lista de detalles introducidos previamente
		for (HojaConductivoDetalleJSON e : currenthojaConductivo.getListDetalles()) {

			// Si el nombre de instalacion no esta introducido, anadir de primeras el nombre de instalacion como cabecera y el resto como hijos
			if (!listDataHeader.contains(e.getHcdNombreInstalacion()))
			{
				List<HojaConductivoDetalleJSON> list = new ArrayList<>();
				list.add(e); //we add the parent node
				listDataChild.put(e.getHcdNombreInstalacion(), list);
				listDataHeader.add(e.getHcdNombreInstalacion());
			}
			else
				listDataChild.get(e.getHcdNombreInstalacion()).add(e);

		}


	}

	private void getSignatureCliente()
	{
		LayoutInflater inflater = myAct.getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.signature_layout, null);
		final SignaturePad sig = (SignaturePad) dialoglayout.findViewById(R.id.signature_pad);

		dialoglayout.findViewById(R.id.clear).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sig.clear();
			}
		});

		AlertDialog alertDialog = new AlertDialog.Builder(myAct)
				.setTitle(R.string.firma_requerida_cliente)
				.setView(dialoglayout)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							Bitmap signatureBitmap = sig.getSignatureBitmap();

							File directory = myAct.getFilesDir();

							// The file name is fixed, so each new client signature overwrites the
							// previous file.
							File file = new File(directory, "firma_"+ "CLIENTE"+".png");
							FileOutputStream stream = new FileOutputStream(file);
							// PNG is lossless, so the quality value 85 has no effect.
							signatureBitmap.compress(Bitmap.CompressFormat.PNG, 85, stream);
							stream.flush();
							stream.close();
							Log.d(LOG_TAG, file.getAbsolutePath());
							// The path is recorded only after the write succeeds; on any exception
							// the sheet keeps its old value.
							MyApplication.getHojasConductivo().get(0).setFicheroFirmaCliente(file.getAbsolutePath());
						}
						catch (Exception e)
						{
							// A failed save is only printed, and the dialog still closes with no
							// message.
							e.printStackTrace();
						}
					}})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.create();


		sig.setOnSignedListener(new SignaturePad.OnSignedListener() {
			@Override
			public void onStartSigning() {
			}

			@Override
			public void onSigned() {
				// Accepting is allowed only once the pad reports a stroke.
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			}

			@Override
			public void onClear() {
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			}

		});

		alertDialog.show();
		// Disabled after show() because the dialog's buttons exist only once it is shown, so the
		// empty pad cannot be accepted.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

	}

	/**
	 * As in the client dialog, the accept button is enabled only while the pad holds a signature.
	 */
	private void getSignatureOperario()
	{
		LayoutInflater inflater = myAct.getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.signature_layout, null);
		final SignaturePad sig = (SignaturePad) dialoglayout.findViewById(R.id.signature_pad);

		dialoglayout.findViewById(R.id.clear).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sig.clear();
			}
		});

		final AlertDialog alertDialog = new AlertDialog.Builder(myAct)
				.setTitle(R.string.firma_requerida_operario)
				.setView(dialoglayout)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							Bitmap signatureBitmap = sig.getSignatureBitmap();

							File directory = myAct.getFilesDir();

							// A fixed name like the client's file, so a new operator signature
							// replaces the old one.
							File file = new File(directory, "firma_"+ "OPERARIO"+".png");
							FileOutputStream stream = new FileOutputStream(file);
							signatureBitmap.compress(Bitmap.CompressFormat.PNG, 85, stream);
							stream.flush();
							stream.close();
							Log.d(LOG_TAG, file.getAbsolutePath());
							MyApplication.getHojasConductivo().get(0).setFicheroFirmaOperario(file.getAbsolutePath());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.show();
		// Here show() came first, so the button already exists when it is disabled.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

		sig.setOnSignedListener(new SignaturePad.OnSignedListener() {
			@Override
			public void onStartSigning() {
			}

			@Override
			public void onSigned() {
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			}

			@Override
			public void onClear() {
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			}

		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		myAct = activity;
	}


}
