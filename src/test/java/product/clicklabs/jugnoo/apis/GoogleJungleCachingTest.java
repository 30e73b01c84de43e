/*
 * Tests GoogleJungleCaching, the singleton behind place search, reverse geocoding and place
 * details, with a StandInServer that knows three places near Rose Garden. The
 * jungle_autocomplete_obj and jungle_geocode_obj prefs switch the cached path on. A first lookup
 * is answered and then written to the cache, which awaitCached checks by polling the cache
 * endpoints through RestClient.getGoogleCachingApi(). Later lookups run with jungle.apis.url
 * pointing at an unreachable port, so a matching answer shows they no longer need that address.
 * Each helper puts its callback's answer into an AtomicReference and waits for it.
 */
package product.clicklabs.jugnoo.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.mimevo.datastructure.GoogleGeocodeResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import apiserver.ApiServer;
import product.clicklabs.jugnoo.StandInServer;
import product.clicklabs.jugnoo.MainThread;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.PlaceDetailsResponse;
import product.clicklabs.jugnoo.utils.Prefs;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

@RunWith(RobolectricTestRunner.class)
public class GoogleJungleCachingTest {

	/**
	 * Port 1 on the loopback address; the tests set it as a service URL so that calls there fail.
	 */
	private static final String UNREACHABLE = "http://127.0.0.1:1";
	private static final LatLng ROSE_GARDEN = new LatLng(30.7461, 76.782);

	private final Context context = RuntimeEnvironment.getApplication();
	private ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		// p1 and p2 contain "garden" and p3 does not, so a search for garden finds two places.
		server.addPlace("p1", "Rose Garden, Sector 16", ROSE_GARDEN.latitude, ROSE_GARDEN.longitude);
		server.addPlace("p2", "Garden Mall, Sector 17", 30.7398, 76.7827);
		server.addPlace("p3", "Bus Stand, Sector 43", 30.719, 76.7486);
	}

	@After
	public void stopServer() {
		StandInServer.stop(server);
		// Clears the URLs the tests override, so the next test starts with the default addresses.
		System.clearProperty("jungle.apis.url");
		System.clearProperty("google.apis.url");
	}

	private void jungleOn() {
		// Both flags are saved as JSON with enabled 1; removing jungle_autocomplete_obj, as a
		// later test does, takes search off the cached path.
		Prefs.with(context).save("jungle_autocomplete_obj", "{\"enabled\":1}");
		Prefs.with(context).save("jungle_geocode_obj", "{\"enabled\":1}");
	}

	/** Runs a lookup on the main thread until its callback has run. */
	private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
		// The AtomicReference hands the callback's answer to the waiting loop, and null means no
		// answer yet, so every callback below sets a non-null value.
		MainThread.runUntil(() -> answer.get() != null);
		return answer.get();
	}

	/** The addresses the place search suggests for "garden" near Rose Garden, null if none answered. */
	private static List<String> searchGarden() throws InterruptedException {
		AtomicReference<List<String>> answer = new AtomicReference<>();
		GoogleJungleCaching.INSTANCE.getAutoCompletePredictions("garden", "session", "country:in",
				ROSE_GARDEN.latitude + "," + ROSE_GARDEN.longitude, "5000", new PlacesCallback() {
					@Override
					public void onSuccess(List<AutoCompleteResult> results) {
						List<String> addresses = new ArrayList<>();
						// A null result list is kept apart from an empty one: it becomes the
						// single entry "none", which is what search gives when no service answers.
						if (results != null) {
							results.forEach(result -> addresses.add(result.getDescription()));
						}
						answer.set(results == null ? List.of("none") : addresses);
					}

					@Override
					public void onFailure() {
						answer.set(List.of("failure"));
					}
				});
		return await(answer);
	}

	/** The address the reverse geocoding of Rose Garden gives, or the error it reports. */
	private static String geocodeRoseGarden() throws InterruptedException {
		AtomicReference<String> answer = new AtomicReference<>();
		GoogleJungleCaching.INSTANCE.hitGeocode(ROSE_GARDEN, (GoogleGeocodeResponse response, String error) ->
				answer.set(response != null ? response.getResults().get(0).getFormattedAddress() : "error " + error));
		return await(answer);
	}

	private static String placeDetails(String placeId) throws InterruptedException {
		AtomicReference<String> answer = new AtomicReference<>();
		GoogleJungleCaching.INSTANCE.getPlaceById(placeId, "", ROSE_GARDEN, "session", new PlaceDetailCallback() {
			@Override
			public void onSuccess(PlaceDetailsResponse response) {
				// An empty result list is a success without a place, told apart from onFailure.
				answer.set(response.getResults().isEmpty() ? "no place" : response.getResults().get(0).getFormattedAddress());
			}

			@Override
			public void onFailure() {
				answer.set("failure");
			}
		});
		return await(answer);
	}

	/** Waits until the server's cache answers the lookup with an entry. */
	private static void awaitCached(Supplier<Response> lookup) throws InterruptedException {
		// The cache entry may appear only after the caller already has its answer, so this polls
		// until the cache lookup's raw body contains a "data" key.
		MainThread.runUntil(() -> new String(((TypedByteArray) lookup.get().getBody()).getBytes()).contains("\"data\""));
	}

	@Test
	public void aSearchMissingInTheCacheIsLookedUpAndCachedAndThenAnsweredFromTheCache() throws Exception {
		jungleOn();
		// The first search finds p1 and p2.
		List<String> found = searchGarden();
		assertEquals(List.of("Rose Garden, Sector 16", "Garden Mall, Sector 17"), found);
		awaitCached(() -> RestClient.getGoogleCachingApi().getAutocompleteCache("garden", ROSE_GARDEN.latitude,
				ROSE_GARDEN.longitude, 2, "0"));

		System.setProperty("jungle.apis.url", UNREACHABLE);
		// The same two results come back although the jungle address is unreachable.
		assertEquals(found, searchGarden());
	}

	@Test
	public void geocodeAndPlaceDetailsAreCachedAndThenAnsweredFromTheCache() throws Exception {
		jungleOn();
		assertEquals("Rose Garden, Sector 16", geocodeRoseGarden());
		assertEquals("Garden Mall, Sector 17", placeDetails("p2"));
		awaitCached(() -> RestClient.getGoogleCachingApi().getGeocodeCache(ROSE_GARDEN.latitude, ROSE_GARDEN.longitude, 2, "0"));
		awaitCached(() -> RestClient.getGoogleCachingApi().getPlaceDetailCache("p2", 2, "0"));

		System.setProperty("jungle.apis.url", UNREACHABLE);
		assertEquals("Rose Garden, Sector 16", geocodeRoseGarden());
		assertEquals("Garden Mall, Sector 17", placeDetails("p2"));
	}

	@Test
	public void withJungleOffTheCacheIsPassedByAndGoogleAnswers() throws Exception {
		jungleOn();
		searchGarden();
		awaitCached(() -> RestClient.getGoogleCachingApi().getAutocompleteCache("garden", ROSE_GARDEN.latitude,
				ROSE_GARDEN.longitude, 2, "0"));
		// p4 is added after the search was cached, so only a lookup that skips the cache can
		// return it.
		server.addPlace("p4", "Garden of Silence, Sector 1", 30.7525, 76.8101);

		Prefs.with(context).remove("jungle_autocomplete_obj");
		System.setProperty("jungle.apis.url", UNREACHABLE);
		// Three results instead of the cached two show that, with the autocomplete flag removed,
		// the search went past the cache even though the jungle address is unreachable.
		assertEquals(3, searchGarden().size());
	}

	@Test
	public void whenNeitherTheCacheNorTheMapsServiceAnswers() throws Exception {
		jungleOn();
		// An unknown id brings a success with an empty list.
		assertEquals("no place", placeDetails("unknown"));

		// With server.url unreachable, each lookup ends in its failure form: search gives "none",
		// place details call onFailure, and geocoding gives a null response with a null error.
		System.setProperty("server.url", UNREACHABLE);
		assertEquals(List.of("none"), searchGarden());
		assertEquals("failure", placeDetails("p2"));
		assertEquals("error null", geocodeRoseGarden());
	}
}
