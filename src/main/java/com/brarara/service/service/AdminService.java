/*
 * Wraps the server's "2/admin/..." endpoints behind one shared instance, and most methods just
 * build a parameter map and return the Observable from the inherited get.
 * getAssignmentStatusDescV2 and getRewardUnits send the release number stored last time, write the
 * reply into JSON files under the "wcs" folder, and then store the new release number so the next
 * call sends it. getHotCitiesV2 and getCountries first try a local copy (preferences or mACache)
 * and fetch only when it is missing or stale. Country replies are rewritten in place by
 * transformCountriesJson to add display names and a default country object.
 */
package com.brarara.service.service;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.brarara.common.JsonUtil;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.City;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.service.http.Response;
import com.brarara.service.utils.JsonUtils;
import com.pixplicity.easyprefs.library.Prefs;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class AdminService extends BaseService {

	/**
	 * holder
	 */
	private static final class AdminServiceHolder {
		/**
		 * Built when the holder class is first loaded, which happens on the first getInstance
		 * call.
		 */
		public static final AdminService INSTANCE = new AdminService();
	}

	public static synchronized AdminService getInstance() {
		return AdminServiceHolder.INSTANCE;
	}

	/**
	 * 获取状态描述
	 */
	public void getAssignmentStatusDescV2() {
		Map<String, Object> params = new HashMap<>();
		// Sends the release last saved, or 0 if none was ever saved.
		params.put("assignmentStatusRelease", SharedPrefsUtils.getIntegerPreference(defaultContext,
				WcsConstants.STATUS_DESC_VERSION, 0));
		get("2/admin/getAssignmentStatusDesc", params)
				.subscribeOn(Schedulers.io())
				.subscribe(new DefaultSubscriber() {
					@Override
					public void success(JsonObject data) {
						// Read before the file write, but saved to preferences only after the
						// write succeeds.
						int newStatusDescVersion = JsonUtil.jsonElementToInteger(data.get("assignmentStatusRelease"));
						Context context = defaultContext;
						try {
							String language = SystemService.getInstance().getLanguage();
							File jsonFile = null;
							// The China edition always uses the zh file. Otherwise a language such
							// as "fr" gives assignment_status_desc-fr.json, and a null or
							// one-character language falls back to en.
							if (SystemService.getInstance().isChinaEdition()) {
								jsonFile = new File(getWcsFilesDir(), "assignment_status_desc-zh.json");
							} else {
								language = SystemService.getInstance().getLanguage();

								if (language != null && language.length() > 1) {
									jsonFile = new File(getWcsFilesDir(), "assignment_status_desc-" + language + ".json");
								} else {
									jsonFile = new File(getWcsFilesDir(), "assignment_status_desc-en.json");
								}
							}

							// Replaces any earlier file content with the whole reply object as
							// JSON text.
							FileWriter writer = new FileWriter(jsonFile);

							try {
								writer.write(data.toString());
								writer.flush();
							} finally {
								writer.close();
							}
							// Skipped when writing throws, so the next call sends the old release
							// again and gets fresh data.
							SharedPrefsUtils.setIntegerPreference(context, WcsConstants.STATUS_DESC_VERSION,
									newStatusDescVersion);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
	}

	public void getRewardUnits() {
		Map<String, Object> params = new HashMap<>();
		// Captured here and compared inside the callback with the release the server returns.
		int version = SharedPrefsUtils.getIntegerPreference(defaultContext, WcsConstants.GET_REWARD_VERSION, 0);
		params.put("enabledRelease", version);
		get("2/admin/getRewardUnits", params)
				.subscribeOn(Schedulers.io())
				.subscribe(new DefaultSubscriber() {
					@Override
					public void success(JsonObject data) {
						int newVersion = JsonUtil.jsonElementToInteger(data.get("enabledRelease"));
						Context context = defaultContext;
						try {
							File jsonFile = new File(getWcsFilesDir(), WcsConstants.GET_REWARD_VERSION + ".json");
							// Updates happen only when the file already exists and holds a
							// non-empty JSON array; otherwise nothing is written and the stored
							// release is left unchanged.
							if (jsonFile.exists() && jsonFile.isFile()) {
								String json = FileUtils.readFileToString(jsonFile);
								if (StringUtils.isNotEmpty(json)) {
									try {
										JsonArray jsonArray = new JsonParser().parse(json).getAsJsonArray();
										// With an unchanged release the file is left as is.
										// Otherwise each "units" entry is copied into the array
										// with its key as countryCode; for example, {"60": {...}}
										// appends {..., "countryCode": "60"}.
										if (version != newVersion) {
											JsonObject units = data.getAsJsonObject("units");
											JsonObject unitsObject = JsonUtils.jsonElementToJsonObject(units);
											for (Map.Entry<String, JsonElement> entry : unitsObject.entrySet()) {
												String key = entry.getKey();
												JsonObject object = JsonUtils.jsonElementToJsonObject(entry.getValue());
												object.addProperty("countryCode", key);
												jsonArray.add(object);
											}
											//保存
											FileUtils.writeStringToFile(jsonFile, jsonArray.toString(), false);
											SharedPrefsUtils.setIntegerPreference(context, WcsConstants.GET_REWARD_VERSION,
													newVersion);
										}
									} catch (JsonSyntaxException e) {
									}
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
	}

	public File getWcsFilesDir() {
		// The folder is created on first use and shared by both file-writing methods.
		File wcsDir = new File(defaultContext.getFilesDir(), "wcs");
		if (!wcsDir.exists()) {
			wcsDir.mkdirs();
		}

		return wcsDir;
	}

	public Observable<Response> getLatestVersionV2(int osTypes) {
		Map<String, Object> params = new HashMap<>();
		params.put("type", osTypes);
		return get("2/admin/getLatestVersion", params);
	}

	public Observable<Response> getPrivacyPolicyVersion() {
		return get("2/admin/getPrivacyTerms", new HashMap<>());
	}

	public Observable<List<City>> getHotCitiesV2() {
		// The preference holds a former hot-cities reply stamped with its "createDate"; an empty
		// or missing value fails the date check below.
		JsonObject hotCities = JsonUtils.parseToJsonObject(Prefs.getString("hotCitiesJson", ""));
		// The cache counts as fresh only when its stamp equals today's yyyy-MM-dd string in the
		// device's default time zone.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (today.equals(JsonUtils.jsonElementToString(hotCities.get("createDate")))) {
			return Observable.create(emitter -> emitter.onNext(parseHotCities(hotCities)));
		} else {
			Observable<List<City>> returnObj = null;
			final Observable<Response> observableResponse = get("2/admin/getHotCities");
			returnObj = observableResponse.flatMap(new Function<Response, Observable<List<City>>>() {
				@Override
				public Observable<List<City>> apply(Response response) throws Exception {
					// A code other than 200 yields an empty list instead of an error.
					int code = response.getMeta().getCode();
					JsonObject data = response.getData();
					if (code == 200) {
						return Observable.create(emitter -> {
							// Stamps the reply with today's date before parsing, in the same shape
							// the freshness check expects.
							data.addProperty("createDate", today);
							emitter.onNext(parseHotCities(data));
						});

					} else {
						return Observable.create(emitter -> emitter.onNext(new ArrayList<>()));
					}
				}
			});
			return returnObj;
		}
	}

	private List<City> parseHotCities(JsonObject data) {
		// Collects the "id" of each element of "cities", keeping their order. For example,
		// [{"id":3},{"id":7}] gives [3, 7], and the City objects are then looked up through
		// LocationService.
		JsonArray cityArrays = JsonUtils.jsonElementToArray(data.get("cities"));
		Long[] ids = new Long[cityArrays.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = JsonUtil.jsonElementToLong(cityArrays.get(i).getAsJsonObject().get("id"));
		}
		return LocationService.getInstance().getCities(ids);
	}

	public Observable<Response> getSampleMsgs() {
		return get("2/admin/getSampleMsgs", null);
	}

	public Observable<Response> getEnabledCitiesV2(int cityProvinceRelease) {
		Map<String, Object> params = new HashMap<>();
		params.put("enabledRelease", cityProvinceRelease);
		return get("2/admin/getEnabledCities", params);
	}

	public Observable<Response> checkSysTime() {
		Map<String, Object> params = new HashMap<>();
		params.put("timeStamp", System.currentTimeMillis());
		return get("2/admin/checkSysTime", params);
	}

	public Observable<Response> getEnabledNationalCitiesV2(int cityProvinceRelease) {
		Map<String, Object> params = new HashMap<>();
		params.put("enabledRelease", cityProvinceRelease);
		return get("2/admin/getEnabledCities2", params);
	}

	public Observable<Response> getCountries() {
		final String countries = mACache.getAsString("countries");
		if (StringUtils.isNotEmpty(countries)) {
			return Observable.create(new ObservableOnSubscribe<Response>() {
				@Override
				public void subscribe(ObservableEmitter<Response> emitter) throws Exception {
					// The cached raw text is parsed and transformed again on each subscription,
					// then wrapped in a Response with code 200 and an empty message, so callers
					// handle it like a server reply.
					JsonObject result = JsonUtils.parseToJsonObject(countries);
					transformCountriesJson(result);
					Response r = new Response();
					Response.Meta meta = new Response.Meta();
					meta.setMsg("");
					meta.setCode(200);
					r.setData(result);
					r.setMeta(meta);
					emitter.onNext(r);
				}
			});
		} else {
			return this.get("2/admin/getCountries")
					.doOnNext(new Consumer<Response>() {
						@Override
						public void accept(Response response) throws Exception {
							if (response.getMeta().getCode() == 200) {
								// Stores the raw data before transformCountriesJson changes the
								// same object, so the cache never holds displayName fields. The
								// lifetime of 60*60*24*365 equals 31,536,000, the seconds in 365
								// days.
								AdminService.this.mACache.put("countries", response.getData().toString(),
										60 * 60 * 24 * 365);
								transformCountriesJson(response.getData());
							}
						}
					});

		}
	}

	private void transformCountriesJson(JsonObject data) {
		String language = SystemService.getInstance().getLanguage();
		JsonArray countries = JsonUtil.jsonElementToArray(data.get("countries"));
		// The China edition takes the code from the reply's "defaultCountry" field; other editions
		// read the saved preference, defaulting to 60.
		int countryCode = -1;
		if (SystemService.getInstance().isChinaEdition()) {
			countryCode = JsonUtils.jsonElementToInteger(data.get("defaultCountry"));
		} else {
			countryCode = Prefs.getInt(NationalLocationService.DEFAULT_COUNTRY, 60);
		}
		String countryNameKey = "eName";
		// Language values containing "zh" use the Chinese name field; all others use eName.
		if (language.contains("zh")) {
			countryNameKey = "cName";
		} else if (language.contains("en")) {
			countryNameKey = "eName";
		}

		// A country whose code matches replaces "defaultCountry" with that country object; if
		// several match, the last one wins, and if none match, the field keeps its old value.
		// Because the same object gets displayName afterwards, the default country carries
		// displayName too.
		for (JsonElement country : countries) {
			JsonObject countryObj = JsonUtils.jsonElementToJsonObject(country);
			int code = JsonUtils.jsonElementToInteger(countryObj.get("code"));
			if (code == countryCode) {
				data.add("defaultCountry", countryObj);
			}
			countryObj.addProperty("displayName", JsonUtils.jsonElementToString(countryObj.get(countryNameKey)));
		}
	}

	public Observable<Response> getBankInfoV2() {
		return get("2/admin/getPaymentBanks", null);
	}

	public Observable<Response> getSupportLanguages() {
		return get("2/admin/getSupportLanguages", null);
	}

	public Observable<Response> getCodeByCountryName(String countryName) {
		Map<String, Object> params = new HashMap<>();
		params.put("countryName", countryName);
		return get("2/admin/getCodeByCountryName", params);
	}

	public void getCountryCode(String countryName) {
		// Saves the looked-up code under the preference that transformCountriesJson reads outside
		// the China edition.
		getCodeByCountryName(countryName)
				.subscribeOn(Schedulers.io())
				.subscribe(new DefaultSubscriber() {
					@Override
					public void success(JsonObject data) {
						int countryCode = JsonUtil.jsonElementToInteger(data.get("countryCode"));
						Prefs.putInt(NationalLocationService.DEFAULT_COUNTRY, countryCode);
					}
				});
	}
}
