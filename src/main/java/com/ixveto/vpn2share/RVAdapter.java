/*
 * Backs a RecyclerView list of aplicaciones, one row per app with icon, name and a switch. A row's
 * switch shows whether the app's package is a key in the shared MainActivity.cps.byPassApps map,
 * and clicking the row or the switch adds or removes that key. The adapter keeps the list it was
 * given rather than a copy, so getItemCount and binding follow that list.
 */
package com.ixveto.vpn2share;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

class RVAdapter extends RecyclerView.Adapter<RVAdapter.AppViewHolder> {

    List<aplicaciones> apps;

    RVAdapter(List<aplicaciones> aps){
        this.apps = aps;

    }
    @Override
    public  void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lista, viewGroup, false);
        return new AppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder appViewHolder, int position) {
        aplicaciones app = apps.get(position);
        appViewHolder.posicion=position;
        // Needs MainActivity.cps to exist before the list is bound.
        boolean estado = MainActivity.cps.byPassApps.containsKey(app.Paquete);
        appViewHolder.imagen.setImageDrawable(app.icono);
        appViewHolder.AppName.setText(app.appname);
        // The checked state comes from cps.byPassApps, which clicks update, so a rebound row
        // shows the current selection.
        appViewHolder.selector.setChecked(estado);
        // paquete is stored on every bind because holders are recycled; a click must act on the
        // package now shown, not the one first bound.
        appViewHolder.paquete=app.Paquete;

    }



    @Override
    public int getItemCount() {
        return apps.size();
    }



    public static class AppViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {


        String paquete;
        int posicion;
        TextView AppName;
        ImageView imagen;
        Switch selector;


        AppViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imagen = itemView.findViewById(R.id.icono);
            AppName= itemView.findViewById(R.id.appname);
            selector= itemView.findViewById(R.id.switch1);
            selector.setOnClickListener(this);
        }

        public void onClick(View view) {

            // A Switch toggles itself before its click listener runs, so only the map needs
            // syncing; a click elsewhere on the row flips the switch by hand first.
            if(view.getId()==R.id.switch1)
            {
                ByPassSet();
            }
            else
            {
                selector.setChecked(!selector.isChecked());
                ByPassSet();
            }

        }

        private void ByPassSet()
        {
            // Checked puts the package with value true, unchecked removes it; key presence is what
            // onBindViewHolder reads. Nothing in this class calls cps.Save().
            if(selector.isChecked())
            {
                MainActivity.cps.byPassApps.put(paquete, true);
                Log.e("AAPP", paquete);
            }
            else
            {
                try {
                    Log.e("DAPP", paquete);
                    MainActivity.cps.byPassApps.remove(paquete);
                } catch (Exception ex) {
                }
            }
        }
    }


}
