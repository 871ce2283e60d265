/*
 * Feeds an ExpandableListView: each group is a country key of the given map, and each child is one
 * of that country's ServerModels, shown by its city. The constructor orders the keys with
 * blue-region countries first and gray second, each alphabetical. The region of a country is that
 * of its first server. A click on a group with more than one server toggles it, and expanding it
 * collapses the others. A click on a single-server group in a Launcher passes that server to the
 * Launcher and records the country in selectedCountry, which getGroupView reads for the highlight.
 */
package com.meltenor.vpn.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenor.vpn.Constants;
import com.meltenor.vpn.Launcher;
import com.meltenor.vpn.R;
import com.meltenor.vpn.models.ServerModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CountriesAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupClickListener {

    /**
     * Group order: a position maps to a map key through this list, not through the map's own
     * iteration order.
     */
    private ArrayList<String> countries = new ArrayList<>();
    private HashMap<String, ArrayList<ServerModel>> serverModelMap;
    private Context context;
    public LayoutInflater inflater;
    /**
     * Name of the highlighted country, or null until a single-server click or setSelectedCountry
     * sets it.
     */
    private String selectedCountry;
    private ServerModel selectedServerModel;


    public CountriesAdapter(Context context, HashMap<String, ArrayList<ServerModel>> objects) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.serverModelMap = objects;
        sortCountries(new ArrayList<>(serverModelMap.keySet()));
        this.context = context;
    }

    /**
     * Countries whose first server is neither blue nor gray are left out of the order. For
     * example, Spain (gray), Canada (blue) and Austria (blue) become Austria, Canada, Spain.
     */
    private void sortCountries(ArrayList<String> countriesArray) {

        ArrayList<String> countriesGray = getArrayByRegion(Constants.REGION_GRAY, countriesArray);
        ArrayList<String> countriesBlue = getArrayByRegion(Constants.REGION_BLUE, countriesArray);

        sortByAlphabet(countriesGray);
        sortByAlphabet(countriesBlue);

        countries.addAll(countriesBlue);
        countries.addAll(countriesGray);
    }

    /**
     * String.compareTo is case-sensitive, so "Zambia" sorts before "austria".
     */
    void sortByAlphabet(ArrayList<String> countriesArray) {
        Collections.sort(countriesArray, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
    }

    /**
     * Each map value must hold at least one server, or get(0) throws IndexOutOfBoundsException.
     */
    ArrayList<String> getArrayByRegion(int regionType, ArrayList<String> countriesArray) {
        ArrayList<String> result = new ArrayList<>();

        for (String name : countriesArray) {
            if (serverModelMap.get(name).get(0).getRegion() == regionType) {
                result.add(name);
            }
        }
        return result;
    }

    @Override
    public int getGroupCount() {

        return serverModelMap.size();
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        return serverModelMap.get(countries.get(groupPosition)).size();
    }

    @Override
    public String getGroup(final int groupPosition) {
        // A position past the end is clamped to the last country. With 5 countries, position 7
        // gives countries.get(4). An empty list gives the country_is_empty string.
        String country;
        if (countries != null && !countries.isEmpty()) {
            if (groupPosition < countries.size()) {
                country = countries.get(groupPosition);
            } else {
                country = countries.get(countries.size() - 1);
            }
        } else {
            country = context.getString(R.string.country_is_empty);
        }


        return country;
    }

    @Override
    public ServerModel getChild(final int groupPosition, final int childPosition) {
        return serverModelMap.get(countries.get(groupPosition)).get(childPosition);
    }

    /**
     * Uses the same clamping as getGroup. An empty country list gives a new empty list, and an
     * absent key gives null.
     */
    public ArrayList<ServerModel> getGroupChilds(final int groupPosition) {
        ArrayList<ServerModel> serverModels = new ArrayList<>();
        if (countries != null && !countries.isEmpty()) {
            if (groupPosition < countries.size()) {
                serverModels = serverModelMap.get(countries.get(groupPosition));
            } else {
                serverModels = serverModelMap.get(countries.get(countries.size() - 1));
            }
        }
        return serverModels;
    }

    public ArrayList<ServerModel> getGroupChilds(final String key) {
        return serverModelMap.get(key);
    }

    /**
     * Both id methods return 0, and hasStableIds is false, so rows are not told apart by id.
     */
    @Override
    public long getGroupId(final int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // The holder is created once per inflated row and kept in its tag, so a recycled row skips
        // the findViewById lookups.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_country, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String countryName = getGroup(groupPosition);
        holder.getText().setText(countryName);

        if (getGroupChilds(groupPosition).get(0).getRegion() == Constants.REGION_BLUE) {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.button_color));
        } else {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.action_bar_color));
        }

        // The group view's color ends up following the selection test: button_color when this row
        // is the selected country, action_bar_color otherwise.
        if (selectedCountry != null && countryName.equals(selectedCountry)) {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.button_color));
        } else {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.action_bar_color));
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean
            isLastChild, View convertView, ViewGroup parent) {
        // The holder keeps the child position the row was first inflated for; only the text is
        // refreshed on reuse.
        ChildViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_server, parent, false);
            holder = new ChildViewHolder(childPosition, convertView.findViewById(R.id.tv_text));
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        String serverName = getChild(groupPosition, childPosition).getCity();
        holder.getText().setText(serverName);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }


    public static class ViewHolder {
        public TextView text;
        public LinearLayout container;

        public ViewHolder(View view) {
            text = view.findViewById(R.id.tv_name);
            container = view.findViewById(R.id.item_container);
        }

        public TextView getText() {
            return text;
        }

        public void setText(TextView text) {
            this.text = text;
        }
    }


    public static class ChildViewHolder {
        private long id;
        private TextView text;

        public ChildViewHolder(long id, TextView text) {
            setId(id);
            setText(text);
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public TextView getText() {
            return text;
        }

        public void setText(TextView text) {
            this.text = text;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        Log.e("onGroupClick", "BEGIN OF onGroupClick(), time: " + System.currentTimeMillis());

        // Three cases: an open group closes; a group with several servers expands and the others
        // close; a single-server group is chosen at once, but only when the context is a Launcher.
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
        } else if (getChildrenCount(groupPosition) > 1) {
            parent.expandGroup(groupPosition, true);
            for (int i = 0; i < getGroupCount(); i++) {
                if (i != groupPosition) {
                    parent.collapseGroup(i);
                }
            }
        } else if (context instanceof Launcher) {
            for (int i = 0; i < getGroupCount(); i++) {
                if (i != groupPosition) {
                    parent.collapseGroup(i);
                }
            }
            ((Launcher) context).onSingleCountryClick(serverModelMap.get(countries.get(groupPosition)).get(0));
            selectedCountry = countries.get(groupPosition);
            notifyDataSetChanged();
        }
        Log.e("onGroupClick", "END OF onGroupClick(), time: " + System.currentTimeMillis());
        // Returning true marks the click as handled, so the list does no expand or collapse of its
        // own.
        return true;
    }

    public String getSelectedCountry() {
        return selectedCountry;
    }

    /**
     * Only the first selection is taken. Later calls are ignored while a country is selected,
     * though a single-server click can still replace it.
     */
    public void setSelectedCountry(String selectedCountry) {
        if (this.selectedCountry == null) {
            this.selectedCountry = selectedCountry;
            notifyDataSetChanged();
        }
    }
}
