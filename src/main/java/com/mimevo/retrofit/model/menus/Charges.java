package com.mimevo.retrofit.model.menus;

/**
 * A charge of an order (delivery, packing...), as a history entry lists them under "charges".
 * No compiled caller reads into it yet; the delivery checkout's members come with its issue.
 */
public class Charges {
}
