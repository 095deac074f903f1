/*
 * Shows the structure filter for one plan job and connects its header buttons, the search field
 * and the adapter to each other. When the views are ready, init loads the PlanMobileJob with the
 * id from the fragment arguments and takes its MobileJob. It passes that job to a
 * StructureFilterAdapter and registers this fragment as the adapter's listener. Clicks on the
 * header buttons and text typed into the search field are passed on to the adapter. The adapter
 * reports back through the enable*Ui and has* callbacks, which switch the buttons on or off and
 * show or hide them. mAdapter exists only after init, and every handler here depends on it.
 */
package com.dalratia.pestsoft.ui.filter;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.ui.PreparationActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_prep_objectstructure_filter)
public class PrepStructureFilterFragment extends Fragment
  implements StructureFilterAdapter.EnableSelectorListener {

  /**
   * Read from the arguments under the key "planMobileJobId", which newInstance writes. If the
   * arguments are missing, it stays at the int default of 0.
   */
  @FragmentArg
  int planMobileJobId;


  @ViewById(R.id.tv_building)
  TextView tvBuilding;

  @ViewById(R.id.tv_section)
  TextView tvSection;

  @ViewById(R.id.tv_room)
  TextView tvRoom;

  @ViewById(R.id.tv_tenant)
  TextView tvTenant;

  @ViewById(R.id.tv_zone)
  TextView tvZone;


  @ViewById(R.id.tv_clear)
  TextView tvRemoveFilter;


  @ViewById(R.id.tv_no_entries)
  TextView tvNoEntries;

  @ViewById(R.id.ll_structure_filter)
  LinearLayout llStructureFilter;

  @ViewById(R.id.rv_prep_filter)
  RecyclerView recyclerView;

  /**
   * Created in init and then used by every click handler, by the search listener, and by the
   * empty-state check.
   */
  private StructureFilterAdapter mAdapter;


  /**
   * Library method to create new instances of fragment.
   *
   * @param planMobileJobId .. plan id
   *
   * @return PrepStructureFilterFragment
   */
  public static PrepStructureFilterFragment newInstance(int planMobileJobId) {
    // The id goes into the arguments bundle rather than a plain field, so the fragment arguments
    // keep it when the fragment is recreated.
    return PrepStructureFilterFragment_.builder().planMobileJobId(planMobileJobId).build();
  }

  @AfterViews
  void init() {

    // Get mobile job
    MobileJob m = PlanMobileJob.findById(planMobileJobId).getMobileJob();

    // Show filter on recycler view
    mAdapter = new StructureFilterAdapter(m, this);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setAdapter(mAdapter);

    // Both visibilities come from the same isEmpty result, so only one of the two views is shown.
    // An empty adapter hides the filter list and shows the "no entries" text.
    llStructureFilter.setVisibility(mAdapter.isEmpty() ? View.GONE : View.VISIBLE);
    tvNoEntries.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.filter_actions, menu);

    // Get SearchView from xml
    SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
    SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

    // Handle actions...
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
    // Keeps the search field expanded instead of collapsing it to an icon.
    searchView.setIconifiedByDefault(false);
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String s) {
        // Returning true marks the submit as handled, so the SearchView takes no default action on
        // it. Filtering happens only in onQueryTextChange.
        return true;
      }

      @Override
      public boolean onQueryTextChange(String query) {
        // Filters on every keystroke. Clearing the field passes an empty query to constrain.
        mAdapter.constrain(query);
        return true;
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Without this call Android never calls onCreateOptionsMenu, and the search field never
    // appears. The base Fragment returns a null view here, and the subclass inflates the layout
    // when that happens.
    setHasOptionsMenu(true);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Click(R.id.tv_building)
  void clickBuilding() {
    mAdapter.allBuildings(true);
  }

  /**
   * Each level's click selects all items of that level and then expands the level above it, so
   * that the selection can be seen. A section click expands buildings.
   */
  @Click(R.id.tv_section)
  void clickSection() {
    mAdapter.allSections(true);

    // Expand
    mAdapter.expandBuilding();
  }

  @Click(R.id.tv_room)
  void clickRoom() {
    mAdapter.allRooms(true);

    mAdapter.expandSection();
  }

  @Click(R.id.tv_tenant)
  void clickTenant() {
    mAdapter.allTenants(true);

    mAdapter.expandRoom();
  }

  @Click(R.id.tv_zone)
  void clickZone() {
    mAdapter.allZones(true);

    // Zone uses the same parent expansion as tenant. Both expand the room level.
    mAdapter.expandRoom();
  }

  @Click(R.id.tv_clear)
  void clickClearFilter() {
    mAdapter.removeAllFilter();
  }


  /**
   * The five level buttons follow the flag and the clear button takes the opposite value. For
   * example, enableUi(true) enables all five levels and disables clear.
   */
  @Override
  public void enableUi(boolean enable) {
    tvBuilding.setEnabled(enable);
    tvSection.setEnabled(enable);
    tvRoom.setEnabled(enable);
    tvTenant.setEnabled(enable);
    tvZone.setEnabled(enable);

    tvRemoveFilter.setEnabled(!enable);
  }

  /**
   * With true, only building and clear are enabled and the other four levels are disabled. False
   * reverses every state.
   */
  @Override
  public void enableBuildingUi(boolean enable) {
    tvBuilding.setEnabled(enable);
    tvSection.setEnabled(!enable);
    tvRoom.setEnabled(!enable);
    tvTenant.setEnabled(!enable);
    tvZone.setEnabled(!enable);

    tvRemoveFilter.setEnabled(enable);
  }

  /**
   * Same pattern as enableBuildingUi, with section as the level that follows the flag.
   */
  @Override
  public void enableSectionUi(boolean enable) {
    tvBuilding.setEnabled(!enable);
    tvSection.setEnabled(enable);
    tvRoom.setEnabled(!enable);
    tvTenant.setEnabled(!enable);
    tvZone.setEnabled(!enable);

    tvRemoveFilter.setEnabled(enable);
  }

  /**
   * Same pattern, with room as the level that follows the flag.
   */
  @Override
  public void enableRoomUi(boolean enable) {
    tvBuilding.setEnabled(!enable);
    tvSection.setEnabled(!enable);
    tvRoom.setEnabled(enable);
    tvTenant.setEnabled(!enable);
    tvZone.setEnabled(!enable);

    tvRemoveFilter.setEnabled(enable);
  }

  /**
   * Same pattern, with tenant as the level that follows the flag.
   */
  @Override
  public void enableTenantUi(boolean enable) {
    tvBuilding.setEnabled(!enable);
    tvSection.setEnabled(!enable);
    tvRoom.setEnabled(!enable);
    tvTenant.setEnabled(enable);
    tvZone.setEnabled(!enable);

    tvRemoveFilter.setEnabled(enable);
  }

  /**
   * Same pattern, with zone as the level that follows the flag.
   */
  @Override
  public void enableZoneUi(boolean enable) {
    tvBuilding.setEnabled(!enable);
    tvSection.setEnabled(!enable);
    tvRoom.setEnabled(!enable);
    tvTenant.setEnabled(!enable);
    tvZone.setEnabled(enable);

    tvRemoveFilter.setEnabled(enable);
  }


  @Override
  public void hasRemoveFilter(boolean hasFilter) {
    // GONE also removes the view from the layout, so the buttons next to it close the gap.
    tvRemoveFilter.setVisibility(hasFilter ? View.VISIBLE : View.GONE);
  }

  @Override
  public void hasTenant(boolean hasTenants) {
    tvTenant.setVisibility(hasTenants ? View.VISIBLE : View.GONE);
  }

  @Override
  public void hasZone(boolean hasZones) {
    tvZone.setVisibility(hasZones ? View.VISIBLE : View.GONE);
  }

  /**
   * Passes the manual-changes flag on to the hosting PreparationActivity.
   */
  @Override
  public void setManualChanges(boolean set) {
    // A cast failure when the host is a different Activity, or a null activity after detach, is
    // caught and logged. The flag is then not passed on.
    try {
      ((PreparationActivity) getActivity()).setManualChanges(set);
    } catch (Exception e) {
      Log.e(PrepStructureFilterFragment.class.getName(), "setManualChanges failed: " + e);
    }
  }
}
