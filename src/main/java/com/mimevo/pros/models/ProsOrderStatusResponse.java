package com.mimevo.pros.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a pros (home services) job that a history entry carries: its "fields" with the
 * labelled custom fields (product name, job amount...).
 */
public class ProsOrderStatusResponse {

	public static class Fields {

		/**
		 * Empty, never null, when the key is absent, so callers can loop over it directly.
		 */
		@Expose
		@SerializedName("custom_field")
		private List<CustomField> customFields = new ArrayList<>();

		public List<CustomField> getCustomFields() {
			// A JSON "custom_field": null overrides the initializer; this returns a new empty list
			// each time then, so items added to it are lost.
			return customFields == null ? new ArrayList<CustomField>() : customFields;
		}
	}

	/**
	 * One labelled field of a job: "data" is its text, "value" its value (an amount, for
	 * "job_amount").
	 */
	public static class CustomField {

		@Expose
		@SerializedName("label")
		private String label;

		@Expose
		@SerializedName("data")
		private String data;

		@Expose
		@SerializedName("value")
		private String value;

		public String getLabel() {
			return label;
		}

		public String getData() {
			return data;
		}

		/**
		 * Kept as text even when it is an amount; parse it where it is used.
		 */
		public String getValue() {
			return value;
		}
	}
}
