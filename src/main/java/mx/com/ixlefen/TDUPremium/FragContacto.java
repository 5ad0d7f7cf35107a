/*
 * Shows a contact screen as a list of four fixed entries, where a tap either opens a URL in
 * FragWeb or dials a phone number. Web entries replace this fragment in the shared container and
 * add to the back stack. Dialing on API 23 or later first asks for CALL_PHONE through
 * requestAppPermissions, and the grant comes back through onPermissionsGranted, which then calls
 * call(). telefonoPorMarcar carries the number from the tap to that later callback, so it must be
 * set before subLLamar runs.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class FragContacto extends AbsRuntimePermission {
    private View view;
    private ListView listView;
    private Context context;
    private static final int PERMISSION_REQUEST_CALL = 200;
    /**
     * Holds the number chosen in onItemClick until call() runs, which may be right away or only
     * after the permission grant arrives.
     */
    private String telefonoPorMarcar;
    private ArrayList optionContacto=new ArrayList();

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Grants for any other request code are ignored, so a CALL_PHONE grant reaches call() only
        // through PERMISSION_REQUEST_CALL.
        if(requestCode == PERMISSION_REQUEST_CALL)
            call(); // Ahora sí se puede llamar.

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_hidden, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contacto, container, false);
        context = view.getContext();
        // Making a new list, rather than adding to the old one, keeps the entries from doubling
        // when the view is built again after returning from the back stack.
        optionContacto=new ArrayList();
        // The order here matters because onItemClick switches on position: 1 opens the comments
        // page, 2 dials, and 3 opens the site. The header at position 0 matches no case, so a tap
        // on it does nothing.
        optionContacto.add(new catContacto("PREMIUM",true,"",""));
        optionContacto.add(new catContacto("Escríbenos ahora",false,"comentarios","http://www.empresa.example/contacto.html"));
        optionContacto.add(new catContacto("(55)5555 0100",false,"telefono","5555550100"));
        optionContacto.add(new catContacto("www.empresa.example",false,"web","http://www.empresa.example"));

        listView = (ListView)view.findViewById(R.id.lstContacto);
        final ItemContactoAdapter contactoAdapter = new ItemContactoAdapter(context, optionContacto);
        listView.setAdapter(contactoAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                catContacto oSelecion = (catContacto) contactoAdapter.getItem(position);

                switch (position) {
                    case 1:
                        subIrAWeb(oSelecion.getAccion()); // Va a web dentro de ventana PREMIUM FragWeb
                        break;
                    case 2:
                        telefonoPorMarcar=oSelecion.getAccion();
                        subLLamar();
                        break;
                    case 3:
                        subIrAWeb(oSelecion.getAccion());
                        break;
                }
            }
        });

        return view;

    }
    private void subIrAWeb(String url){
        FragWeb fragWeb = FragWeb.newInstance(url);
        // Adding to the back stack lets Back return to this contact list.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.relativelayout_for_fragment, fragWeb, fragWeb.getTag()).addToBackStack(null).commit();    // agregar a la pila para que pueda regresar.
    }

    private void subLLamar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // En las versiones 23 o posteriores las aplicaciones deben implementar el permiso necesario en tiempo de ejecución.
            // El metodo onPermissionsGranted se llamará cuando se otorgue el permiso.
            requestAppPermissions(new String[] { android.Manifest.permission.CALL_PHONE },R.string.msg_grant_permission, PERMISSION_REQUEST_CALL);
        }else{
            call();
        }
    }
    private void call(){
        try {
            Intent phIntent = new Intent(Intent.ACTION_CALL);
            phIntent.setData(Uri.parse("tel:" + telefonoPorMarcar));
            // The permission is checked again because this point can be reached directly on older
            // versions. If it is not granted, the method returns without showing any message.
            if (ActivityCompat.checkSelfPermission(context,
                    android.Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            context.startActivity(phIntent);
        } catch (Exception e) {
            // Any failure to start the call, such as no app that handles ACTION_CALL, ends in this
            // short toast instead of a crash.
            Toast.makeText(context, "Error al llamar", Toast.LENGTH_SHORT).show();
        }
    }
    private void subIrNewIntent(String url){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

}
