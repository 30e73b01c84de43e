package product.clicklabs.jugnoo.home.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.AccountActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.utils.Fonts;

import production.movex.customer.R;

/**
 * The drawer's menu: one row per MenuInfo, a tap does the item's action
 * ({@link #onMenuItemClick}), which deep links also use.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

	private final Activity activity;
	private List<MenuInfo> menuInfoList = new ArrayList<>();

	public MenuAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setList(List<MenuInfo> menuInfoList) {
		this.menuInfoList = menuInfoList;
		notifyDataSetChanged();
	}

	/**
	 * Does the action of the menu item with this tag from the given activity: a delivery service's
	 * item (fresh, meals, menus, delivery) opens it through the app switcher, GET_A_RIDE closes the
	 * drawer over the ride screen. Returns false, doing nothing, for the items whose screens are not
	 * in the app yet. {@code id} and {@code productType} name the order a history link opens,
	 * {@code latLng} the position the screens open for.
	 */
	public static boolean onMenuItemClick(String tag, int id, int productType, Activity activity, LatLng latLng) {
		String[][] services = {{MenuInfoTags.FRESH.getTag(), Config.getFreshClientId()},
				{MenuInfoTags.MEALS.getTag(), Config.getMealsClientId()}, {MenuInfoTags.MENUS.getTag(), Config.getMenusClientId()},
				{MenuInfoTags.DELIVERY.getTag(), Config.getDeliveryClientId()}};
		for (String[] service : services) {
			if (service[0].equals(tag)) {
				closeMenu(activity);
				MyApplication.getInstance().getAppSwitcher().switchApp(activity, service[1], null, latLng, null);
				return true;
			}
		}
		return MenuInfoTags.GET_A_RIDE.getTag().equals(tag) && closeMenu(activity);
	}

	/** Closes the drawer before a deep link opens its screen, so the screen is not opened under it. */
	public static void prepareForDeepLink(Activity activity) {
		closeMenu(activity);
	}

	/** Closes the activity's drawer menu; false when it has none. */
	private static boolean closeMenu(Activity activity) {
		View menu = activity.findViewById(R.id.linearLayoutMenu);
		if (menu != null && menu.getParent() instanceof DrawerLayout) {
			((DrawerLayout) menu.getParent()).closeDrawer(menu);
			return true;
		}
		return false;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_menu, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		MenuInfo menuInfo = menuInfoList.get(position);
		holder.textViewMenu.setText(menuInfo.getName());
		holder.itemView.setOnClickListener(v -> onMenuItemClick(menuInfo.getTag(), 0, 0, activity,
				new LatLng(Data.latitude, Data.longitude)));
	}

	@Override
	public int getItemCount() {
		return menuInfoList.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView textViewMenu;

		ViewHolder(View itemView) {
			super(itemView);
			textViewMenu = itemView.findViewById(R.id.textViewMenu);
			textViewMenu.setTypeface(Fonts.regular(itemView.getContext()));
		}
	}

	/** Opens the rider's account (the account deep link). */
	public static void openAccount(Activity activity) {
		activity.startActivity(new Intent(activity, AccountActivity.class));
	}
}
