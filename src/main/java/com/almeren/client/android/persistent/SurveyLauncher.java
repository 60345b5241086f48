/*
 * Coordinates the survey background tasks. It keeps at most one check task and one delete task in
 * static fields and starts a new one only when none exists or the previous one has finished. The
 * agent's user id and subject id are passed as the two credential strings. It also builds the
 * token the delete task sends: "user:password" encrypted with an embedded RSA public key using
 * PKCS#1 padding, then Base64 encoded.
 */
package com.almeren.client.android.persistent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.almeren.client.android.AgentLog;
import com.almeren.client.android.PlacedAgentInternal;
import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

class SurveyLauncher {
	static final String TAG = SurveyLauncher.class.getSimpleName();
	
	/**
	 * Each task sets its own field back to null in onPostExecute, which reopens the guard in the
	 * matching starter method.
	 */
	static SurveyCheckTask surveyCheckTask;
	static DeleteSurveyTask deleteSurveyTask;
	
	
	/*
	 * Encode a string with user token that can be processed by the server.
	 * Returns null if encoding fails.
	 */
	public static String encodeToken(String userName, String password) {

		final String modulus="A42E869F010C18A7C9E4759290A44ECDDA51CD9245A772EF7DE57F197D010DC5AAEBF0FF4EEBDBCBA73C21C446B1A247199FB994A19B04B5BF64D5B4CEE14034381C96488E5EB7F020F0EA15D3165A0BF664F326B213FD80E05AC1805D7EFBD8386743E4E35C44CF731C64E8F97E738811C85DF6744B90864CED3C765F24139481FCA1892064227BEC6156A0CB33D5F4095EBBEE00B85C72839A4800D459956CEE27E53C01AA1FACA58842961FB286DE5CFABE1649C6EAE3CC4BB948E74B990E81E3F495B0094B2034EDE8220B507DFA1E6295273D4886CD00CE99E0F8E0DF85369FECE17FED6CABD87A29525B35754CD6304B2711966326663B754B642B9D05";
		final String exponent="010001";
		final String input = userName + ":" + password;

		String tok = null;
		try {
			// The provider is requested by name; if it is not installed, getInstance throws and
			// the method returns null.
			KeyFactory kf = KeyFactory.getInstance("RSA", "BC");
			RSAPublicKey pub = (RSAPublicKey) kf.generatePublic(new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16)));
			Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding", "BC");
			cipher.init(Cipher.ENCRYPT_MODE, pub);
			// Bytes use the platform default charset. PKCS#1 v1.5 limits the input to the key's
			// byte length minus 11, and longer input throws, which also yields null.
			byte[] cipherText = cipher.doFinal(input.getBytes());
			// Base64.DEFAULT inserts line breaks in long output, so the token can span several
			// lines; DeleteSurveyTask URL-encodes it before use.
			tok = Base64.encodeToString(cipherText, Base64.DEFAULT);
		} catch (Exception e) {
			AgentLog.logError(TAG, "Error encoding user token", e);
		}
		return tok;

	}
	
	
	public static void checkSurveyStatus(Activity appActivity, SurveyStatusCallback callback) {
		PlacedAgentInternal agent = PlacedAgentInternal.getInstance(appActivity, 
				AgentSettings.getAppKey(appActivity));
		
		// While a check is pending or running, further calls do nothing and their callback is
		// dropped.
		if(surveyCheckTask == null || surveyCheckTask.getStatus() == AsyncTask.Status.FINISHED) {
			surveyCheckTask = new SurveyCheckTask(appActivity, callback);
			// The user id fills the user name slot and the subject id fills the password slot of
			// the task's two-string contract.
			executeTask(surveyCheckTask, agent.getUserId(), agent.getSubjectId());
		}
	
	}
	
	public static void deleteSurvey(Context appContext) {
		PlacedAgentInternal agent = PlacedAgentInternal.getInstance(appContext, AgentSettings.getAppKey(appContext));
		// Same single-task guard as the check; a second request during a running delete is
		// ignored.
		if(deleteSurveyTask == null || deleteSurveyTask.getStatus() == AsyncTask.Status.FINISHED) {
			deleteSurveyTask = new DeleteSurveyTask(appContext);
			executeTask(deleteSurveyTask, agent.getUserId(), agent.getSubjectId());
		}
	}
	
	@SuppressLint("NewApi")
	private static void executeTask(AsyncTask task, String userName, String password) {
		/*
		 * Use the thread pool executor where it is available (API 11+)
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {userName, password});
		} else {
			task.execute(new String[] {userName, password}); // for older API
		}
	}
}
