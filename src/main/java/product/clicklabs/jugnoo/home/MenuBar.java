package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.home.adapters.MenuAdapter;
import product.clicklabs.jugnoo.utils.Fonts;

import production.movex.customer.R;

/**
 * The home screen's drawer (layout_menu_bar, included in the drawer layout): the signed-in rider's
 * name (a tap opens their account) and phone over their city's menu.
 */
public class MenuBar {

	private final TextView textViewUserName, textViewUserPhone;
	private final MenuAdapter menuAdapter;

	public MenuBar(Activity activity, DrawerLayout drawerLayout) {
		textViewUserName = drawerLayout.findViewById(R.id.textViewUserName);
		textViewUserName.setTypeface(Fonts.medium(activity));
		textViewUserPhone = drawerLayout.findViewById(R.id.textViewUserPhone);
		textViewUserPhone.setTypeface(Fonts.regular(activity));
		// The account opens through MenuAdapter.openAccount, which closes the drawer first.
		textViewUserName.setOnClickListener(v -> MenuAdapter.openAccount(activity));
		RecyclerView recyclerViewMenu = drawerLayout.findViewById(R.id.recyclerViewMenu);
		recyclerViewMenu.setLayoutManager(new LinearLayoutManager(activity));
		menuAdapter = new MenuAdapter(activity);
		recyclerViewMenu.setAdapter(menuAdapter);
		// refreshData reads Data.userData with no null check, so it must be set before the bar is
		// built.
		refreshData();
	}

	/** Shows Data.userData again: after the sign-in data, the account or the menu changed. */
	public void refreshData() {
		textViewUserName.setText(Data.userData.userName);
		textViewUserPhone.setText(Data.userData.phoneNo);
		// The adapter keeps this list itself and redraws every row.
		menuAdapter.setList(Data.userData.getMenuInfoList());
	}
}
