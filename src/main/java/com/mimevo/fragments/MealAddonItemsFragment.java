package com.mimevo.fragments;

import androidx.fragment.app.Fragment;

/**
 * The meals' add-on items screen, which the checkout goes back to by its name when the stock
 * of an order changed; no screen of the app opens it yet, so it is never in the back stack.
 */
public class MealAddonItemsFragment extends Fragment {
}
