/*
 * Parses one menu item from JSON with Gson and checks the cart figures derived from its
 * selections: total quantity, total price and each selection's customisation text.
 */
package com.mimevo.retrofit.model.menus;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

/** A menu item's price in the cart: each selection at the item's and its options' prices, times its quantity. */
public class ItemPriceTest {

	/**
	 * A pizza at 200 with two topping options, Cheese at 30 and Olives at 20, and two selections:
	 * two pizzas with both toppings and one plain pizza.
	 */
	private static final String PIZZA = "{\"restaurant_item_id\":7,\"item_name\":\"Pizza\",\"price\":200,"
			+ "\"customize_item\":[{\"customize_id\":1,\"customize_item_name\":\"Toppings\",\"customize_options\":["
			+ "{\"customize_option_id\":11,\"customize_option_name\":\"Cheese\",\"customize_price\":30},"
			+ "{\"customize_option_id\":12,\"customize_option_name\":\"Olives\",\"customize_price\":20}]}],"
			+ "\"item_selected\":[{\"restaurant_item_id\":7,\"quantity\":2,"
			+ "\"customize_item\":[{\"customize_id\":1,\"customize_options\":[11,12]}]},"
			+ "{\"restaurant_item_id\":7,\"quantity\":1}]}";

	@Test
	public void selectionsArePricedWithTheirOptions() {
		Item pizza = new Gson().fromJson(PIZZA, Item.class);

		assertEquals(3, pizza.getTotalQuantity());
		// The topped pair costs 2 × (200 + 30 + 20) = 500, and the plain one adds 200, for 700 in
		// all.
		assertEquals(2 * (200 + 30 + 20) + 200, pizza.getTotalPriceWithQuantity(), 1e-9);
		assertEquals("Toppings: Cheese, Olives", pizza.getItemSelectedList().get(0).getCustomisationText());
		// A selection without "customize_item" gives an empty text, not null.
		assertEquals("", pizza.getItemSelectedList().get(1).getCustomisationText());
	}
}
