/*
 * Keeps assignment answers as JSON in three per-user disk caches (answer, temp and offline), packs
 * an assignment's cached JSON and media into a zip for upload, and prunes old files. Writes fan
 * out: an offline save also saves to the answer cache, and an answer save also refreshes the temp
 * copy. Reads turn a legacy record stored under the bare assignment id into an AnswerV2, and
 * otherwise read the "v2-" keyed record. The caches live under a folder derived from the current
 * user id, so clearUserCache must run after the user changes. Upload, log upload and answer
 * generation are cold Observables whose work runs on subscription.
 */
package com.brarara.service.service;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.service.cache.ACache;
import com.brarara.service.entity.Answer;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.entity.Image;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.service.utils.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.zeroturnaround.zip.ZipUtil;

public class AnswerService extends BaseService {
	/**
	 * Subfolder names under the per-user folder from getAnswerJsonDir; the cache getters and
	 * cleanOverTimeAnswer must agree on these three names.
	 */
	private final static String CACHE_ANSWER_DIR = "answer";
	private final static String CACHE_TEMP_ANSWER_DIR = "tempAnswer";
	private final static String CACHE_OFFLINE_ANSWER_DIR = "offlineAnswer";

	/**
	 * Created lazily by the getters below and reset to null by clearUserCache, so each is rebuilt
	 * under the current user's folder on next use.
	 */
	private ACache answerCache;
	private ACache tempAnswerCache;
	private ACache offlineAnswerCache;


	/**
	 * Shared client for the blocking image downloads in the two generation methods.
	 */
	private OkHttpClient mOkhttpClient = new OkHttpClient();


	/**
	 * The holder class is loaded, and the service built, on the first call.
	 */
	public static synchronized AnswerService getInstance() {
		return AnswerServiceHolder.INSTANCE;
	}

	/**
	 * Saves to the temp cache and also records the task-to-assignment link through TaskService;
	 * always returns true, whatever the cache write did.
	 */
	public boolean saveTempAnswer(AnswerV2 answerV2, long taskId) {
		saveTempAnswer(answerV2);
		TaskService.getInstance().saveTaskInfo(taskId, answerV2.getAssignmentId());
		return true;
	}

	/**
	 * The put result from saveAnswerV2 is dropped, so callers always get true.
	 */
	public boolean saveTempAnswer(AnswerV2 answerV2) {
		long assignmentId = answerV2.getAssignmentId();
		ACache cache = getTempAnswerCache();
		saveAnswerV2(cache, answerV2, assignmentId);
		return true;
	}

	public boolean updateTempAnswer(AnswerV2 answerV2) {
		return saveTempAnswer(answerV2);
	}

	/**
	 * Removes both the legacy key (bare id) and the v2 key so no older form is left for getAnswer
	 * to find.
	 */
	public boolean deleteTempAnswer(long assignmentId){
		ACache cache = getTempAnswerCache();
		cache.remove(getAnswerKey(assignmentId));
		cache.remove(getAnswerV2Key(assignmentId));
		return true;
	}

	public AnswerV2 getTempAnswer(long assignmentId) {
		return getAnswer(getTempAnswerCache(), assignmentId);
	}

	/**
	 * Writes the answer cache, then mirrors the same record into the temp cache; only the answer
	 * cache write decides the returned value.
	 */
	public boolean saveAnswer(AnswerV2 answerV2) {
		long assignmentId = answerV2.getAssignmentId();
		ACache cache = getAnswerCache();
		boolean result = saveAnswerV2(cache, answerV2, assignmentId);
		updateTempAnswer(answerV2);
		return result;
	}

	public boolean updateAnswer(AnswerV2 answerV2) {
		return saveAnswer(answerV2);
	}

	public boolean deleteAnswer(long assignmentId){
		ACache cache = getAnswerCache();
		cache.remove(getAnswerKey(assignmentId));
		cache.remove(getAnswerV2Key(assignmentId));
		return true;
	}

	public AnswerV2 getAnswer(long assignmentId) {
		return getAnswer(getAnswerCache(), assignmentId);
	}

	/**
	 * One call writes three caches: offline here, then answer and temp through saveAnswer. The
	 * returned value reflects only the offline write.
	 */
	public boolean saveOfflineAnswer(AnswerV2 answerV2) {
		boolean result = saveOfflineAnswerV2(answerV2, answerV2.getAssignmentId());
		saveAnswer(answerV2);
		if(result){
			return result;
		}
		return false;
	}

	public boolean deleteOfflineAnswer(long assignmentId) {
		ACache cache = getOfflineAnswerCache();
		cache.remove(getAnswerKey(assignmentId));
		cache.remove(getAnswerV2Key(assignmentId));
		return true;
	}

	/**
	 * Deletes each listed id from the offline cache; an empty list does nothing and still returns
	 * true.
	 */
	public boolean deleteOfflineAnswer(List<Long> assignmentIds) {
		for(Long assignmentId : assignmentIds) {
			deleteOfflineAnswer(assignmentId.longValue());
		}
		return true;
	}

	public AnswerV2 getOfflineAnswer(long assignmentId) {
		return getAnswer(getOfflineAnswerCache(), assignmentId);
	}

	/**
	 * True when either the legacy or the v2 record in the offline cache parses to a non-null
	 * object.
	 */
	public boolean existOfflineAnswer(long assignmentId) {
		AnswerV2 answerV2 = getOfflineAnswer(assignmentId);
		return answerV2 != null;
	}

	public boolean existAnswer(long assignmentId){
		AnswerV2 answerV2 = getAnswer(assignmentId);
		return answerV2!= null;
	}

	public boolean existTempAnswer(long assignmentId){
		AnswerV2 answerV2 = getAnswer(getTempAnswerCache(), assignmentId);
		return answerV2!= null;
	}

	/**
	 * Nested under the per-user folder, so after a user change this handle points at the old
	 * user's cache until clearUserCache resets it.
	 */
	private ACache getAnswerCache() {
		if(answerCache == null) {
			answerCache = ACache.get(
					new File(getAnswerJsonDir(), CACHE_ANSWER_DIR));
		}
		return answerCache;
	}

	private ACache getTempAnswerCache() {
		if(tempAnswerCache == null) {
			tempAnswerCache = ACache.get(
					new File(getAnswerJsonDir(), CACHE_TEMP_ANSWER_DIR));
		}
		return tempAnswerCache;
	}

	private ACache getOfflineAnswerCache(){
		if(offlineAnswerCache == null){
			offlineAnswerCache = ACache.get(getCacheOfflineAnswerDir());
		}
		return offlineAnswerCache;
	}


	private File getCacheOfflineAnswerDir(){
		return new File(getAnswerJsonDir(), CACHE_OFFLINE_ANSWER_DIR);
	}

	/**
	 * Prunes each of the three cache folders, then the per-assignment image folders, with the same
	 * 30-day rule.
	 */
	public void cleanOverTimeAnswer() {
		File file = new File(getAnswerJsonDir(), CACHE_ANSWER_DIR);
		deleteOverTimeAnswerJsonFile(file);
		file = new File(getAnswerJsonDir(), CACHE_TEMP_ANSWER_DIR);
		deleteOverTimeAnswerJsonFile(file);
		file = new File(getAnswerJsonDir(), CACHE_OFFLINE_ANSWER_DIR);
		deleteOverTimeAnswerJsonFile(file);
		deleteOverTimeAssignmentImage(
				MediaService.getInstance().getImageFilesDir());
	}

	public void deleteOverTimeAnswerJsonFile(File dir) {
		if(!dir.exists()) {
			return;
		}
		// Walks all files recursively with no extension filter; folders themselves are never
		// deleted, only the files in them.
		Iterator<File> iterator = FileUtils.iterateFiles(dir, null, true);
		while(iterator.hasNext()) {
			File file = iterator.next();
			long lastModified = file.lastModified();

			try {
				int days =
						daysBetween(new Date(lastModified), new Date());
				// Strictly greater than 30 calendar days: a file last changed 30 days ago stays,
				// one changed 31 days ago is removed.
				if(days > 30) {
					if(!file.isDirectory()) {
						file.delete();
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only direct child folders of the image root are checked, each by its own modification time;
	 * a stale one is deleted with all its contents, and plain files at the root are left alone.
	 */
	public void deleteOverTimeAssignmentImage(File dataFile) {
		if(dataFile.exists() || dataFile.isDirectory()) {
			for (File file : dataFile.listFiles()) {
				if(file.isDirectory()) {
					long lastModified = file.lastModified();
					try {
						int days =
								daysBetween(new Date(lastModified), new Date());
						if(days > 30) {
							FileUtils.deleteDirectory(file);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * The folder name is the hash code of the user id's decimal string, e.g. user id 7 gives "55"
	 * (the char code of '7'); the folder is created if missing so the caches can write into it.
	 */
	public File getAnswerJsonDir() {
		long userId = UserService.getInstance().getUserId();
		File dir = new File(defaultContext.getFilesDir(), "" + String.valueOf(userId).hashCode());
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * Drops the three cache handles so the getters rebuild them for whoever is logged in next;
	 * files on disk are untouched.
	 */
	public void clearUserCache() {
		answerCache = null;
		tempAnswerCache = null;
		offlineAnswerCache = null;
	}

	/**
	 * Looks in the temp, then offline, then answer cache, takes the first hit and returns its
	 * primeval data; null when nothing is found or the record has no primeval data.
	 */
	public JsonObject getKayleLocalAnswer(long assignmentId) {
		AnswerV2 answerV2 = getTempAnswer(assignmentId);

		if (answerV2 == null) {
			answerV2 = getOfflineAnswer(assignmentId);
		}

		if(answerV2 == null) {
			answerV2 = getAnswer(assignmentId);
		}

		if (answerV2 != null && answerV2.getPrimevalData() != null) {
			return answerV2.getPrimevalData().getAsJsonObject();
		}
		else {
			return null;
		}
	}

	/**
	 * Prefers a legacy Answer under the bare id and converts it field by field; only when that is
	 * absent does it read the v2 key. Null when neither yields a record.
	 */
	private AnswerV2 getAnswer(ACache cache, long assignmentId) {
		Gson gson = JsonUtils.getGson();
		Answer answer =
				gson.fromJson(cache.getAsString(getAnswerKey(assignmentId)), Answer.class);

		AnswerV2 answerV2;
		if (answer == null) {
			answerV2 = gson.fromJson(
					cache.getAsString(getAnswerV2Key(assignmentId)), AnswerV2.class);
		} else {
			answerV2 = new AnswerV2();
			// Legacy records carry no task name, so the assignment id's string, e.g. "42", is used
			// as the name.
			answerV2.setTaskName(answer.getAssignmentId() + "");
			answerV2.setAssignmentId(answer.getAssignmentId());
			answerV2.setImages(answer.getImages());
			answerV2.setAudios(answer.getAudios());
			answerV2.setVideos(answer.getVideos());

			// Data is copied only when it is a JSON object or array; a primitive or JSON null
			// leaves the AnswerV2 data unset.
			JsonElement dataJson = answer.getData();
			if (dataJson != null && dataJson.isJsonObject()) {
				answerV2.setData(dataJson.getAsJsonObject());
			}
			else if (dataJson != null && dataJson.isJsonArray()) {
				answerV2.setData(dataJson.getAsJsonArray());
			}

			JsonElement primevalDataJson = answer.getPrimevalData();
			if (primevalDataJson != null && primevalDataJson.isJsonObject()) {
				answerV2.setPrimevalData(primevalDataJson.getAsJsonObject());
			}
			else if (primevalDataJson != null && primevalDataJson.isJsonArray()) {
				answerV2.setPrimevalData(primevalDataJson.getAsJsonArray());
			}
		}
		return answerV2;
	}

	/**
	 * Removing the legacy key first matters: getAnswer checks it before the v2 key, so a leftover
	 * legacy record would shadow this write.
	 */
	private boolean saveAnswerV2(ACache cache, AnswerV2 answerV2, long assignmentId) {
		cache.remove(getAnswerKey(assignmentId));
		return cache.put(getAnswerV2Key(assignmentId), JsonUtils.toJson(answerV2));
	}

	private boolean saveOfflineAnswerV2(AnswerV2 answerV2, long assignmentId) {
		getOfflineAnswerCache().remove(getAnswerKey(assignmentId));
		return getOfflineAnswerCache().put(
				getAnswerV2Key(assignmentId), JsonUtils.toJson(answerV2));
	}

	/**
	 * Key for the current format, e.g. id 42 gives "v2-42", while the bare "42" is the legacy key.
	 */
	private String getAnswerV2Key(long assignmentId) {
		return "v2-" + String.valueOf(assignmentId);
	}

	private String getAnswerKey(long assignmentId) {
		return String.valueOf(assignmentId);
	}

	/**
	 * Zips the assignment and uploads the zip under its file name to the region's bucket, emitting
	 * true; emits false when zipAnswer made no new zip, including when nothing changed since the
	 * last one. Work runs on the subscribing thread.
	 */
	public Observable<Boolean> uploadAnswer(final long assignmentId) {
		return Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
				Object[] results = zipAnswer(assignmentId);
				String filePath = results[0].toString();
				if (StringUtils.isNotEmpty(filePath)) {
					FileService.getInstance().uploadFileWithOss(getWcsAnswersBucketName(), FilenameUtils.getName(filePath), filePath);
					e.onNext(true);
				} else {
					e.onNext(false);
				}
			}
		});
	}

	private String getWcsAnswersBucketName(){
		// The bucket is chosen by edition, so the China edition and the other edition upload to
		// separate answer buckets.
		if (SystemService.getInstance().isChinaEdition()) {
			return "wcs-answers";
		} else {
			return "sg-wcs-answers";
		}
	}

	public Observable<Boolean> uploadHttpLog() {
		return Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
				// Name is "httplog-" plus the user id when logged in, then a dash, the current
				// millis and ".txt": user 7 gives "httplog-7-<millis>.txt", and a logged-out user
				// gives "httplog--<millis>.txt".
				String fileName = "httplog-";
				if (UserService.getInstance().isLogin()) {
					fileName = fileName + UserService.getInstance().getUserId();
				}

				File file = new File(defaultContext.getFilesDir(), "httplog.txt");

				FileService.getInstance()
						.uploadFileWithOss(getWcsAnswersBucketName(), fileName + "-" + System.currentTimeMillis() + ".txt", file.getAbsolutePath());
				e.onNext(true);
			}
		});
	}

	/**
	 * Index 0 is the zip path (empty when no zip was made) and index 1 tells whether a new zip was
	 * built; an IOException leaves these defaults.
	 */
	public Object[] zipAnswer(long assignmentId) {
		Object[] results = new Object[3];
		results[0] = "";
		results[1] = false;
		results[2] = "";

		try {

			File externalFilesPicturesDir = FileService.getInstance().getExternalFilesPicturesDir();
			// The staging folder is <pictures>/temp/<id>; it is filled, fingerprinted, zipped and
			// then deleted.
			File tempDir = new File(
					externalFilesPicturesDir + File.separator + "temp", assignmentId + "");
			File imageDir =
					MediaService.getInstance().getImageFilesDir(assignmentId);
			File audioDir = MediaService.getInstance()
					.getAudioFilesDir(assignmentId + "");
			File videoDir = MediaService.getInstance()
					.getMovieFilesDir(assignmentId + "");

			// Cache files are matched by name against the hash code of the v2 key string, searched
			// across all three cache subfolders.
			String key = getAnswerV2Key(assignmentId).hashCode() + "";
			File answerJsonDir = getAnswerJsonDir();
			if (answerJsonDir.exists()) {
				Iterator<File> iterator =
						FileUtils.iterateFiles(answerJsonDir, null, true);
				while (iterator.hasNext()) {
					File file = iterator.next();
					if (key.equals(file.getName())) {
						// Prefixing with the parent folder name, e.g. "tempAnswer-" or "answer-",
						// keeps same-named copies from different caches from overwriting each
						// other.
						FileUtils.copyFile
								(file, new File(tempDir, file.getParentFile().getName() + "-" + file.getName()));
					}
				}
			}


			// Media folder contents are merged into the staging folder; a file whose relative path
			// is already there overwrites the earlier one.
			if (imageDir.exists()) {
				FileUtils.copyDirectory(imageDir, tempDir);
			}

			if (audioDir.exists()) {
				FileUtils.copyDirectory(audioDir, tempDir);
			}

			if (videoDir.exists()) {
				FileUtils.copyDirectory(videoDir, tempDir);
			}

			if (tempDir.exists() && tempDir.isDirectory()) {
				// The fingerprint file sits beside the staging folder, not inside it, so it
				// survives the delete at the end and lets the next call spot an unchanged set.
				File md5File = new File(tempDir.getParentFile(), "md5" + assignmentId);
				String md5Hex = md5Hex(tempDir);
				// Same file-name set as last time: no zip is made, results[0] stays empty and
				// uploadAnswer emits false.
				if (md5File.exists() && FileUtils.readFileToString(md5File).equals(md5Hex)) {
					results[1] = false;
				} else {
					// An empty staging folder produces no zip and stores no fingerprint.
					if (tempDir.list().length > 0) {
						FileUtils.writeStringToFile(md5File, md5Hex);
						long userId = UserService.getInstance().getUser().getUserId();
						// Name pattern: android-answer-<id>-<userId>-<yyyy-MM-dd_HH-mm-ss>.zip.
						File zipFile = new File(externalFilesPicturesDir + File.separator +
								"android-answer-" + assignmentId + "-" + userId +
								"-" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date())
								+ ".zip");
						ZipUtil.pack(tempDir, zipFile);
						results[1] = true;
						results[0] = zipFile.getAbsolutePath();
					}
				}
			}
			// Runs whether or not a zip was made; if the staging folder was never created, this
			// does nothing.
			FileUtils.deleteDirectory(tempDir);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * Returns the "summary" string inside the "answer" object of the local primeval answer, or an
	 * empty string when the answer, the object or the field is absent.
	 */
	public String getAssignmentSummary(long itemId) {
		JsonObject answer =
				getKayleLocalAnswer(itemId);

		if(answer != null) {
			JsonObject answerObject = answer.has("answer") ? answer.get("answer").getAsJsonObject() : null;
			if (answerObject != null && answerObject.has("summary")){
				/**
				 * 总结报告
				 */
				return answerObject.get("summary").getAsString();
			}
		}
		return "";
	}

	/**
	 * Fingerprints a folder by hashing the joined names of every file in it, recursively; contents
	 * are not read, so only a change in names changes the result.
	 */
	private String md5Hex(File dir) {
		StringBuilder sb = new StringBuilder();

		Iterator<File> iterator = FileUtils.iterateFiles(dir, null, true);
		while(iterator.hasNext()) {
			File file = iterator.next();
			sb.append(file.getName());
		}

		return md5(sb.toString());
	}

	/**
	 * Returns 32 lowercase hex characters of the MD5 of the string's bytes in the platform default
	 * charset, or an empty string if MD5 is unavailable.
	 */
	private String md5(String str) {
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			digest = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			//获取低八位有效值
			int i = b & 0xff;
			//将整数转化为16进制
			String hexString = Integer.toHexString(i);
			if (hexString.length() < 2) {
				//如果是一位的话，补0
				hexString = "0" + hexString;
			}
			sb.append(hexString);
		}
		return sb.toString();
	}

	/**
	 * On the io scheduler, deletes every .zip under the pictures folder, recursively, and the temp
	 * staging folder, which also removes the stored md5 fingerprints so the next zipAnswer
	 * rebuilds. If the pictures folder is missing, it is created and nothing else happens.
	 */
	public void cleanAnswerZipFile() {
		try {
			Observable.create(new ObservableOnSubscribe<String>(){

				@Override
				public void subscribe(ObservableEmitter<String> e) throws Exception {
					File externalFilesPicturesDir = FileService.getInstance().getExternalFilesPicturesDir();
					if (externalFilesPicturesDir == null) {
						return;
					}
					if (!externalFilesPicturesDir.exists()) {
						externalFilesPicturesDir.mkdirs();
						return;
					} else {

						Iterator<File> iterator = FileUtils.iterateFiles(externalFilesPicturesDir, new String[]{"zip"}, true);
						while (iterator.hasNext()) {
							iterator.next().delete();
						}
						File tempDir = new File(FileService.getInstance().getExternalFilesPicturesDir(), "temp");
						if (tempDir.exists()) {
							try {
								FileUtils.deleteDirectory(tempDir);
							} catch (IOException ignored) {
							}
						}


					}
					e.onNext("init completed");
				}
			})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.doOnError(new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							throwable.printStackTrace();
						}
					}).subscribe();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts whole calendar days: both dates go through yyyy-MM-dd and back, dropping the time of
	 * day, before the millisecond gap is divided by 86,400,000. E.g. 23:50 one day and 00:10 the
	 * next gives 1.
	 */
	private int daysBetween(Date smdate, Date bdate) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		smdate = sdf.parse(sdf.format(smdate));
		bdate = sdf.parse(sdf.format(bdate));
		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate);
		long time1 = cal.getTimeInMillis();
		cal.setTime(bdate);
		long time2 = cal.getTimeInMillis();
		long between_days = (time2 - time1) / (1000 * 3600 * 24);

		return Integer.parseInt(String.valueOf(between_days));
	}

	/**
	 * Turns a null list into an empty one so the image loops can run.
	 */
	private <T> List<T> safe(List<T> sources) {
		if (sources == null) {
			sources = Collections.emptyList();
		}
		return sources;
	}

	/**
	 * Builds an AnswerV2 from the server result's "assignmentResponse", downloads each image and
	 * rewrites its path in the data to the local copy, then saves to the temp cache. Downloads
	 * block, so subscribe off the main thread. Emits true even when the response is empty.
	 */
	public Observable<Boolean> generationLocalAnswer(final long assignmentId, final JsonObject result) {
		return Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
				String assignmentResponse =
						JsonUtils.jsonElementToString(result.get("assignmentResponse"));
				if (StringUtils.isNotEmpty(assignmentResponse)) {
					AnswerV2 answerV2 =
							AnswerUtils.buildAnswer(JsonUtils.parseToJsonObject(assignmentResponse), assignmentId);
					List<Image> images = answerV2.getImages();
					MediaService mediaService = MediaService.getInstance();
					for (Image image : safe(images)) {
						String path = image.getPath();
						// E.g. path "a/b.jpg" is fetched from <fileServiceUrl>/files/a/b.jpg; if
						// the download fails or is unsuccessful, the remote path stays in the
						// data.
						String url = mSysConfig.fileServiceUrl + "/files/" + path;
						Request request = new Request.Builder().url(url).build();
						try (Response response = mOkhttpClient.newCall(request).execute()) {
							if (response.isSuccessful()) {
								InputStream is = response.body()
										.byteStream();
								String localPath =
										mediaService.copyInputStreamToFile(is,
												assignmentId + "");
								AnswerUtils.replaceImageUrl(answerV2.getData(), path, localPath, "imagePath");
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					// Primeval data is set to the rewritten data, so it holds the local image
					// paths.
					answerV2.setPrimevalData((JsonObject) answerV2.getData());
					saveTempAnswer(answerV2);
				}
				e.onNext(true);
			}
		});
	}

	/**
	 * Like generationLocalAnswer, but reuses an image already cached in the assignment's image
	 * folder and downloads only when none is found; emits the built answer, or an empty AnswerV2
	 * when the response is empty.
	 */
	public Observable<AnswerV2> generationRestartLocalAnswer(final long assignmentId, final
	JsonObject result) {
		return Observable.create(new ObservableOnSubscribe<AnswerV2>() {
			@Override
			public void subscribe(ObservableEmitter<AnswerV2>
								          e) throws Exception {
				String assignmentResponse =
						JsonUtils.jsonElementToString(result.get("assignmentResponse"));
				if (StringUtils.isNotEmpty(assignmentResponse)) {
					AnswerV2 answerV2 =
							AnswerUtils.buildAnswer(JsonUtils.parseToJsonObject(assignmentResponse), assignmentId);
					List<Image> images = answerV2.getImages();
					MediaService mediaService = MediaService.getInstance();
					for (Image image : safe(images)) {
						String path = image.getPath();
						String localPath =
								FileService.getInstance().findCacheLocalPath(mediaService.getImageFilesDir(assignmentId).getAbsolutePath() + "/", path);
						if (StringUtils.isEmpty(localPath)) {
							String url = mSysConfig.fileServiceUrl + "/files/" + path;
							Request request = new Request.Builder().url(url).build();
							try (Response response = mOkhttpClient.newCall(request).execute()) {
								if (response.isSuccessful()) {
									InputStream is = response.body()
											.byteStream();
									String localFilePath =
											mediaService.copyInputStreamToFile(is,
													assignmentId + "");
									AnswerUtils.replaceImageUrl(answerV2.getData(), path, localFilePath, "imagePath");
								}
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						} else {
							AnswerUtils.replaceImageUrl(answerV2.getData(), path, localPath, "imagePath");
						}
					}
					answerV2.setPrimevalData((JsonObject) answerV2.getData());
					saveTempAnswer(answerV2);
					e.onNext(answerV2);
				} else {
					AnswerV2 answerV2 = new AnswerV2();
					e.onNext(answerV2);
				}
			}
		});
	}


	/**
	 * INSTANCE is created when this class is first loaded through getInstance.
	 */
	private static final class AnswerServiceHolder {
		public static final AnswerService INSTANCE = new
				AnswerService();
	}
}
