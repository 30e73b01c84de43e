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
import product.clicklabs.jugnoo.promotion.ShareActivity;
import product.clicklabs.jugnoo.support.SupportActivity;
import product.clicklabs.jugnoo.support.SupportMailActivity;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.wallet.PaymentActivity;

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
		// The caller's list is kept as it is, not copied, and every row is drawn again.
		notifyDataSetChanged();
	}

	/**
	 * Does the action of the menu item with this tag from the given activity, closing the drawer:
	 * GET_A_RIDE shows the ride screen under it, WALLET opens the wallets, FREE_RIDES (and
	 * FREE_RIDES_NEW) the invitation to share, SUPPORT and TICKET_SUPPORT a support ticket,
	 * EMAIL_SUPPORT a mail to support, and the delivery services (FRESH, MEALS, MENUS, DELIVERY)
	 * switch to that service at {@code latLng}. Returns false, doing nothing, for the items whose
	 * screens are not in the app. {@code id} and {@code productType} name the order a history
	 * link opens.
	 */
	public static boolean onMenuItemClick(String tag, int id, int productType, Activity activity, LatLng latLng) {
		// These are tag-first comparisons, so a null tag matches nothing and the method returns
		// false.
		Class<? extends Activity> screen = MenuInfoTags.WALLET.getTag().equals(tag) ? PaymentActivity.class
				: MenuInfoTags.FREE_RIDES.getTag().equals(tag) || MenuInfoTags.FREE_RIDES_NEW.getTag().equals(tag) ? ShareActivity.class
				: MenuInfoTags.SUPPORT.getTag().equals(tag) || MenuInfoTags.TICKET_SUPPORT.getTag().equals(tag) ? SupportActivity.class
				: MenuInfoTags.EMAIL_SUPPORT.getTag().equals(tag) ? SupportMailActivity.class : null;
		String clientId = MenuInfoTags.FRESH.getTag().equals(tag) ? Config.getFreshClientId()
				: MenuInfoTags.MEALS.getTag().equals(tag) ? Config.getMealsClientId()
				: MenuInfoTags.MENUS.getTag().equals(tag) ? Config.getMenusClientId()
				: MenuInfoTags.DELIVERY.getTag().equals(tag) ? Config.getDeliveryClientId() : null;
		// GET_A_RIDE passes with neither a screen nor a client id. It only closes the drawer,
		// leaving the ride screen under it shown.
		if (screen == null && clientId == null && !MenuInfoTags.GET_A_RIDE.getTag().equals(tag)) {
			return false;
		}
		// The drawer closes before the new screen or service starts.
		closeMenu(activity);
		if (screen != null) {
			activity.startActivity(new Intent(activity, screen));
			activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
		} else if (clientId != null) {
			MyApplication.getInstance().getAppSwitcher().switchApp(activity, clientId, null, latLng, null);
		}
		return true;
	}

	/** Closes the drawer before a deep link opens its screen, so the screen is not opened under it. */
	public static void prepareForDeepLink(Activity activity) {
		closeMenu(activity);
	}

	/** Closes the activity's drawer menu, if it has one. */
	private static void closeMenu(Activity activity) {
		View menu = activity.findViewById(R.id.linearLayoutMenu);
		// Only a menu whose direct parent is a DrawerLayout is closed; activities without one are
		// left as they are.
		if (menu != null && menu.getParent() instanceof DrawerLayout) {
			((DrawerLayout) menu.getParent()).closeDrawer(menu);
		}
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
		// Rows pass 0 for id and productType. The position is the rider's last known one, read at
		// the time of the tap.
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

	/** Opens the rider's account (the account deep link, the rider's name in the drawer), closing the drawer. */
	public static void openAccount(Activity activity) {
		// The drawer closes before the account screen starts.
		closeMenu(activity);
		activity.startActivity(new Intent(activity, AccountActivity.class));
	}
}
