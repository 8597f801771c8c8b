/*
 * Registers this device with a remote authentication service and runs user sessions on it, keeping
 * all session state as user data on the sync account that SyncAdapter hands out. Login,
 * registration, unregistration, logout and password change each run as an AsyncTask made by a
 * factory method. Its doInBackground calls the shared web service client and turns a
 * QMSWebServiceException into the hasError and backgroundException fields. Its onPostExecute then
 * runs on the UI thread, writes or clears account fields, and reports through
 * IAsyncTaskCallbackListener.onFinish or onError. IsLoggedIn and IsRegistered read back the fields
 * these tasks write, and the loaded web API version picks which service method variant is called.
 */
package com.dravivio.horizonqms.qmsmobile.managers;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.filters.GuestsFilter;
import com.dravivio.horizonqms.qmsmobile.filters.JobsFilter;
import com.dravivio.horizonqms.qmsmobile.filters.RoomsFilter;
import com.dravivio.horizonqms.qmsmobile.filters.TaskSheetLocationsFilter;
import com.dravivio.horizonqms.qmsmobile.fragments.GuestsFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.NotificationsFragment;
import com.dravivio.horizonqms.qmsmobile.models.Answer;
import com.dravivio.horizonqms.qmsmobile.models.LoginUser;
import com.dravivio.horizonqms.qmsmobile.models.LoginUserAnswer;
import com.dravivio.horizonqms.qmsmobile.models.UserPermission;
import com.dravivio.horizonqms.qmsmobile.network.AuthenticationWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceException;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;

public class UserAuthentication {
	private static final String TAG = "UserAuthentication";
	private AuthenticationWebServiceClient authWebServiceClient;
	/**
	 * Used for every account, filter and web API lookup. The tasks mostly pass its application
	 * context to SyncAdapter.getSyncAccountManager, while the filter resets receive this context
	 * itself.
	 */
	protected Context context;

	public UserAuthentication(Context mContext) {
		context = mContext;
	}

	/**
	 * Builds the client on first use and caches it for this instance, so every task created by the
	 * same UserAuthentication shares one client. QMSWebServiceClient.loadWebApi is called only on
	 * that first creation; later calls return the cached client without reloading the API version.
	 */
	private AuthenticationWebServiceClient getAuthenticationWebServiceClientInstance() {
		if (authWebServiceClient != null)
			return authWebServiceClient;
		authWebServiceClient = new AuthenticationWebServiceClient(context);
		QMSWebServiceClient.loadWebApi(context);
		return authWebServiceClient;
	}

	/**
	 * Returns true only when the sync account holds a UserKey and IsRegistered also holds. A
	 * UserKey is written by a successful login and cleared by logout, by unregistration and by
	 * certain negative login answers, so any of those makes this false.
	 */
	public boolean IsLoggedIn() {

		AccountManager accManager = SyncAdapter
				.getSyncAccountManager(context);

		String userKey = accManager.getUserData(
				ApplicationSingleton.getInstance().syncAccount,
				"UserKey");

		if (userKey == null) {
			return false;
		}

		return IsRegistered();
	}

	/**
	 * Checks only that RegistrationID is non-null on the sync account. It is written by a
	 * successful registration and cleared by unregistration and by certain negative registration
	 * answers; logout leaves it in place.
	 */
	public boolean IsRegistered() {

		AccountManager accManager = SyncAdapter
				.getSyncAccountManager(context);
		String regKey = accManager.getUserData(
				ApplicationSingleton.getInstance().syncAccount,
				"RegistrationID");

		if (regKey == null) {
			return false;
		} else {
			return true;
		}
		

	}
	
	
	/**
	 * Сброс сохранённых фильтров заданий и гостей.
	 */	
	
	private void resetPreferences() {
		// Only the job filter and the guest fragment filter are reset here; logout and
		// unregistration reset a wider set of filters themselves.
		JobsFilter.resetPreferencesFilter(context);
		GuestsFragment.resetPreferencesFilter(context);
	}
	

	/**
	 * Создание асинхронной задачи входа в систему и возврат созданной задачи
	 * 
	 * @param userAccount
	 * имя пользователя
	 * @param password
	 * пароль
	 */
	public LoginAsyncTask getLoginAsyncTask(String registrationKey,
			String userAccount, String password,
			IAsyncTaskCallbackListener callbackListener) {
		// The task is returned unstarted, so the caller must execute it; as with any AsyncTask,
		// one instance can be executed only once.
		return new LoginAsyncTask(registrationKey, userAccount, password, callbackListener);
	}

	/**
	 * Асинхронная задача входа в систему.
	 */
	public class LoginAsyncTask extends AsyncTask<Void, Void, String> {
		private String loginName;
		private String password;
		private IAsyncTaskCallbackListener callbackListener;
		private String registrationKey;
		/**
		 * Written by doInBackground on a worker thread and read by onPostExecute on the UI thread;
		 * AsyncTask orders these, so no extra synchronization is used.
		 */
		private Exception backgroundException;
		private boolean hasError = false;

		public LoginAsyncTask(String registrationKey, String loginName,
				String password, IAsyncTaskCallbackListener callbackListener) {
			this.registrationKey = registrationKey;
			this.loginName = loginName;
			this.password = password;
			this.callbackListener = callbackListener;
		}

		@Override
		protected String doInBackground(Void... urls) {
			// Stays null when the service call throws, so a failed login hands null to
			// doInBackground's result while hasError steers onPostExecute to onError.
			String userKey = null;
			LoginUser user;
			try {

				// The API version chooses the login call: 6 or higher uses the api6 variant,
				// exactly 5 uses api5, and anything lower uses the plain call. For example, a
				// loaded version of 7 goes to api6 and a version of 4 to the plain call.
				if (QMSWebServiceClient.getLoadedWebApi(context) >= 6) {
					user = getAuthenticationWebServiceClientInstance()
							.loginUserAccount_api6(registrationKey, loginName,
									password);
				} else if (QMSWebServiceClient.getLoadedWebApi(context) == 5) {
					user = getAuthenticationWebServiceClientInstance()
							.loginUserAccount_api5(registrationKey, loginName,
									password);
				} else {
					user = getAuthenticationWebServiceClientInstance()
							.loginUserAccount(registrationKey, loginName,
									password);
				}

				if (user != null) {
					UserPermission permissions;

					// Filters are reset before any account field is written, so the new session
					// starts without saved job or guest filters.
					resetPreferences();
					
					// The AccountManager is fetched again before each write; every write targets
					// the same syncAccount held by ApplicationSingleton.
					AccountManager accManager = SyncAdapter
							.getSyncAccountManager(context.getApplicationContext());
					// Clears lastSyncDateUTC so the account keeps no last sync time from before
					// this login.
					accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
							"lastSyncDateUTC", null);
					
					accManager = SyncAdapter
							.getSyncAccountManager(context.getApplicationContext());
					accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
							"UserCode", user.getUserCode());
					accManager = SyncAdapter
							.getSyncAccountManager(context.getApplicationContext());
					accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
							"UserKey", user.getUserKey());
					accManager = SyncAdapter
							.getSyncAccountManager(context.getApplicationContext());
					accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
							"DepartmentCode", user.getDepartmentCode());
					accManager = SyncAdapter
							.getSyncAccountManager(context.getApplicationContext());
					accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
							"DeviceName", user.getDeviceName());
					
					accManager = SyncAdapter
							.getSyncAccountManager(context.getApplicationContext());
					// FirstSync is set to "1" here, and likewise by registration, unregistration
					// and logout.
					accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
					"FirstSync", "1");
					
					accManager = SyncAdapter
							.getSyncAccountManager(context.getApplicationContext());
					accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
							"AgentID", user.getAgentID());
					accManager = SyncAdapter
							.getSyncAccountManager(context.getApplicationContext());
					accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
							"AgentCode", user.getAgentCode());
					accManager = SyncAdapter
							.getSyncAccountManager(context.getApplicationContext());
					accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
							"AgentName", user.getAgentName());
					accManager = SyncAdapter
							.getSyncAccountManager(context.getApplicationContext());
					accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
							"DepartmentName", user.getDepartmentName());
					accManager = SyncAdapter
							.getSyncAccountManager(context.getApplicationContext());
					accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
							"LoginName", user.getLoginName());		
					accManager = SyncAdapter
							.getSyncAccountManager(context.getApplicationContext());
					accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
							"UserName", user.getUserName());
					
					
					// Permissions are requested only after the account fields are stored, using
					// the user key just returned. They are saved through UserAuthorization only
					// when non-null; a null result leaves stored permissions untouched by this
					// task.
					permissions = getAuthenticationWebServiceClientInstance()
							.getUserPermission(registrationKey,
									user.getUserKey());

					if (permissions != null) {
						UserAuthorization auth = new UserAuthorization(context);
						auth.saveUserPermessions(permissions);
					}
				}
				// The returned user key becomes the task result and reaches the listener through
				// onFinish.
				userKey = user.getUserKey();
			} catch (QMSWebServiceException e) {
				hasError = true;
				backgroundException = e;
			}
			return userKey;
		}

		@Override
		protected void onPostExecute(String result) {
			// On success the listener receives the user key read from the login response.
			if (!hasError) {
				callbackListener.onFinish(result);
			} else {
				if (QMSWebServiceException.class.isInstance(backgroundException)) {
					QMSWebServiceException ex = (QMSWebServiceException) backgroundException;
					// A null cause marks a failure that carries a service answer, logged as a
					// negative return value. A failure with a cause skips the clearing logic and
					// goes straight to onError.
					if (ex.getCause() == null) {
						Log.i(TAG, "LoginUser: negative return value!");

						LoginUserAnswer retValue;
						// The answer is cast to LoginUserAnswer and its return value is a string
						// parsed with Integer.valueOf, which throws NumberFormatException for a
						// non-numeric or null string.
						retValue = (LoginUserAnswer) ex.getAnswer();
						if (retValue != null) {
							final String valueNumber = retValue.getReturnvalue();
							// Only zero or negative return codes are examined; positive codes fall
							// through to onError with no account change.
							if (Integer.valueOf(valueNumber) <= 0) {
								final Integer value = Integer.valueOf(valueNumber);

								// Which code clears the UserKey depends on the API version: from
								// version 5 up it is -8, below 5 it is the string "-9". For
								// example, API 5 with -9 clears nothing, while API 4 with -9
								// clears the key. Either clear makes IsLoggedIn return false.
								if (QMSWebServiceClient.getLoadedWebApi(context) >= 5) {
									if(Integer.valueOf(value).equals(-8)){
										AccountManager accManager = SyncAdapter
												.getSyncAccountManager(context.getApplicationContext());
										accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
												"UserKey", null);  
									}
								} 
								else if(valueNumber.equals("-9")) {
									AccountManager accManager = SyncAdapter
											.getSyncAccountManager(context.getApplicationContext());
									accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
											"UserKey", null);  
								}
								
							}
						}
					}

				}
				// Runs on every error path, after any UserKey clearing, so listeners see the
				// updated account state.
				callbackListener.onError(backgroundException);
			}
		}
	}

	/**
	 * Returns an unstarted task; the admin credentials and device identifiers are passed unchanged
	 * to the registration call.
	 */
	public RegistrationAsyncTask getRegistrationAsyncTask(
			String adminUserName, String adminUserPassword,
			String deviceNo, String IMEI, String deviceModel,
			IAsyncTaskCallbackListener callbackListener) {
		return new RegistrationAsyncTask(adminUserName, adminUserPassword, deviceNo, IMEI,
				deviceModel, callbackListener);
	}

	/**
	 * Registers the device with admin credentials and device identifiers. The returned key is
	 * stored as RegistrationID, which IsRegistered and IsLoggedIn depend on.
	 */
	public class RegistrationAsyncTask extends AsyncTask<Void, Void, String> {
		private String adminUserName;
		private String adminUserPassword;
		private String IMEI;
		private String deviceNo;
		private String deviceModel;
		private IAsyncTaskCallbackListener callbackListener;

		private Exception backgroundException;
		private boolean hasError = false;

		public RegistrationAsyncTask(String adminUserName,
				String adminUserPassword, String deviceNo, String IMEI,
				String deviceModel,
				IAsyncTaskCallbackListener callbackListener) {
			this.adminUserName = adminUserName;
			this.adminUserPassword = adminUserPassword;
			this.deviceNo = deviceNo;
			this.IMEI = IMEI;
			this.deviceModel = deviceModel;
			this.callbackListener = callbackListener;
		}

		@Override
		protected String doInBackground(Void... urls) {
			String registrationkey = null;
			try {

				// Loads the API version before reading it, because the client getter loads it only
				// when it first creates the client.
				QMSWebServiceClient.loadWebApi(context);
				// Version 6 or higher uses registerDevice_api6 and version 5 uses
				// registerDevice_api5, since the second branch is reached only below 6. Lower
				// versions use the plain call.
				if (QMSWebServiceClient.getLoadedWebApi(context) >= 6) {
					registrationkey = getAuthenticationWebServiceClientInstance()
							.registerDevice_api6(adminUserName, adminUserPassword,
									deviceNo, IMEI, deviceModel);
				} else if (QMSWebServiceClient.getLoadedWebApi(context) >= 5) {
					registrationkey = getAuthenticationWebServiceClientInstance()
							.registerDevice_api5(adminUserName, adminUserPassword,
									deviceNo, IMEI, deviceModel);
				} else {
					registrationkey = getAuthenticationWebServiceClientInstance()
							.registerDevice(adminUserName, adminUserPassword,
									deviceNo, IMEI, deviceModel);
				}

			} catch (QMSWebServiceException e) {
				hasError = true;
				backgroundException = e;
			}
			return registrationkey;
		}

		@Override
		protected void onPostExecute(String result) {
			// Writes happen on the UI thread after the call returns. If the service returned a
			// null key, RegistrationID is set to null and IsRegistered reports false even though
			// onFinish is called.
			if (!hasError) {
				String registrationkey = result;
				AccountManager accManager = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"RegistrationID", registrationkey);
				
				AccountManager accManager2 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager2.setUserData(ApplicationSingleton.getInstance().syncAccount,
				"FirstSync", "1");
				
				
				// The listener receives the registration key as the result.
				callbackListener.onFinish(result);
			} else {
				if (QMSWebServiceException.class.isInstance(backgroundException)) {
					QMSWebServiceException ex = (QMSWebServiceException) backgroundException;
					if (ex.getCause() == null) {
						Log.i(TAG, "registerDevice: negative return value!");

						Answer retValue;
						retValue = (Answer) ex.getAnswer();
						if (retValue != null) {
							final String valueNumber = retValue.getReturnvalue();
							// Only zero or negative codes are examined, as in login; positive
							// codes reach onError with no account change.
							if (Integer.valueOf(valueNumber) <= 0) {
								Log.i(TAG, "registerDevice: invalid operation with negative answer!");
								String value = retValue.getReturnvalue();
								// From API version 5 up, code -8 clears RegistrationID; below 5,
								// the string "-6" does. Clearing it makes IsRegistered, and so
								// IsLoggedIn, return false.
								if (QMSWebServiceClient.getLoadedWebApi(context) >= 5) {
									if(Integer.valueOf(value).equals(-8)){
										AccountManager accManager = SyncAdapter
												.getSyncAccountManager(context.getApplicationContext());
										accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
												"RegistrationID", null);  
									}
								} 
								else {
									if(value.equals("-6")){
										AccountManager accManager = SyncAdapter
												.getSyncAccountManager(context.getApplicationContext());
										accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
												"RegistrationID", null);  
									}
								}
							}
						}
					}

				}
				// Called on every error path, after any RegistrationID clearing.
				callbackListener.onError(backgroundException);
			}
		}
	}

	/**
	 * Returns an unstarted task that needs the current registration key together with admin
	 * credentials.
	 */
	public UnregisterAsyncTask getUnregisterAsyncTask(
			String registrationKey, String adminUserName, String adminUserPassword,
			IAsyncTaskCallbackListener callbackListener) {
		return new UnregisterAsyncTask(registrationKey, adminUserName,
				adminUserPassword, callbackListener);
	}

	/**
	 * Removes this device's registration on the service. A success clears both the user session
	 * and the registration from the sync account.
	 */
	public class UnregisterAsyncTask extends AsyncTask<Void, Void, String> {
		private String adminUserName;
		private String adminUserPassword;
		private String registrationKey;
		private IAsyncTaskCallbackListener callbackListener;

		private Exception backgroundException;
		private boolean hasError = false;

		public UnregisterAsyncTask(String registrationKey,
				String adminUserName, String adminUserPassword,
				IAsyncTaskCallbackListener callbackListener) {
			this.adminUserName = adminUserName;
			this.adminUserPassword = adminUserPassword;
			this.registrationKey = registrationKey;
			this.callbackListener = callbackListener;
		}

		@Override
		protected String doInBackground(Void... urls) {
			try {
				// The service call returns nothing here; doInBackground always yields null, so
				// onFinish receives null.
				getAuthenticationWebServiceClientInstance()
						.UnregisterMobileAppDevice(registrationKey,
								adminUserName, adminUserPassword);
			} catch (QMSWebServiceException e) {
				hasError = true;
				backgroundException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Unlike logout, this clears LoginName and RegistrationID as well as the session
			// fields, so afterwards both IsRegistered and IsLoggedIn return false. FirstSync is
			// set to "1" rather than cleared.
			if (!hasError) {
				
				AccountManager accManager = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"UserCode", null);
				AccountManager accManager2 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager2.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"UserKey", null);
				AccountManager accManager3 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager3.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"DepartmentCode", null);  
				AccountManager accManager4 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager4.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"FirstSync", "1");
				AccountManager accManager5 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager5.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"AgentID", null);
				AccountManager accManager6 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager6.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"AgentCode", null);
				AccountManager accManager7 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager7.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"AgentName", null);
				AccountManager accManager8 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager8.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"DepartmentName", null);
				AccountManager accManager9 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager9.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"LoginName", null);
				AccountManager accManager10 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager10.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"UserName", null);
				
				AccountManager accManager11 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager11.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"RegistrationID", null);
				
				// Текущие фильтры задач
				JobsFilter.resetPreferencesFilter(context);
				// Room and task sheet location filters are reset together with the job and guest
				// fragment filters. The GuestsFilter and notification filters that logout resets
				// are not reset here.
				RoomsFilter.resetPreferencesFilter(context);
				TaskSheetLocationsFilter.resetPreferencesFilter(context);
				GuestsFragment.resetPreferencesFilter(context);
				
				// Called only after all fields are cleared and filters reset, with a null result.
				callbackListener.onFinish(result);
			} else {
				callbackListener.onError(backgroundException);
			}
		}
	}

	/**
	 * Returns an unstarted task that ends the session identified by the registration key and user
	 * key.
	 */
	public LogoutAsyncTask getLogoutAsyncTask(
			String registrationKey, String userKey,
			IAsyncTaskCallbackListener callbackListener) {
		return new LogoutAsyncTask(registrationKey, userKey,
				callbackListener);
	}

	/**
	 * Ends the user's session on the service while keeping the device registered.
	 */
	public class LogoutAsyncTask extends AsyncTask<Void, Void, Void> {
		private String registrationKey;
		private String userKey;
		private IAsyncTaskCallbackListener callbackListener;

		private Exception backgroundException;
		private boolean hasError = false;

		public LogoutAsyncTask(String registrationKey, String userKey,
				IAsyncTaskCallbackListener callbackListener) {
			this.registrationKey = registrationKey;
			this.userKey = userKey;
			this.callbackListener = callbackListener;
		}

		@Override
		protected Void doInBackground(Void... urls) {
			try {
				// Any failure is kept for onPostExecute; on failure no account field is changed.
				getAuthenticationWebServiceClientInstance()
						.logoutUserAccount(registrationKey, userKey);
			} catch (QMSWebServiceException e) {
				hasError = true;
				backgroundException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clears the session fields and sets FirstSync to "1", but keeps RegistrationID and
			// LoginName. Afterwards IsRegistered stays true and IsLoggedIn returns false, because
			// UserKey is now null.
			if (!hasError) {
				
				AccountManager accManager = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"UserCode", null);
				AccountManager accManager2 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager2.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"UserKey", null);
				AccountManager accManager3 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager3.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"DepartmentCode", null);  
				AccountManager accManager4 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager4.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"FirstSync", "1");
				AccountManager accManager5 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager5.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"AgentID", null);
				AccountManager accManager6 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager6.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"AgentCode", null);
				AccountManager accManager7 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager7.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"AgentName", null);
				AccountManager accManager8 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager8.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"DepartmentName", null);
				AccountManager accManager9 = SyncAdapter
						.getSyncAccountManager(context.getApplicationContext());
				accManager9.setUserData(ApplicationSingleton.getInstance().syncAccount,
						"UserName", null);
				
				// Текущие фильтры задач
				JobsFilter.resetPreferencesFilter(context);
				// Six filter stores are reset here, including GuestsFilter and the notifications
				// fragment filter, before the listener is told of success.
				RoomsFilter.resetPreferencesFilter(context);
				GuestsFilter.resetPreferencesFilter(context);
				TaskSheetLocationsFilter.resetPreferencesFilter(context);
				NotificationsFragment.resetPreferencesFilter(context);
				GuestsFragment.resetPreferencesFilter(context);
				// The result passed to onFinish is always null for this task.
				callbackListener.onFinish(result);
			} else {
				callbackListener.onError(backgroundException);
			}
		}
	}

	/**
	 * Returns an unstarted task; the old and new passwords are sent as given, and no matching or
	 * length check is done here.
	 */
	public ChangePasswordAsyncTask getChangePasswordAsyncTask(
			String registrationKey, String loginName, String oldPassword,
			String newPassword, IAsyncTaskCallbackListener callbackListener) {
		return new ChangePasswordAsyncTask(registrationKey, loginName,
				oldPassword, newPassword, callbackListener);
	}

	/**
	 * Changes the password through the service only. It reads and writes no sync account data, so
	 * login state is unchanged whether it succeeds or fails.
	 */
	public class ChangePasswordAsyncTask extends AsyncTask<Void, Void, Void> {

		private String loginName;
		private String newPassword;
		private String oldPassword;
		private String registrationKey;
		private IAsyncTaskCallbackListener callbackListener;

		private Exception backgroundException;
		private boolean hasError = false;

		public ChangePasswordAsyncTask(String registrationKey,
				String loginName, String oldPassword, String newPassword,
				IAsyncTaskCallbackListener callbackListener) {
			this.loginName = loginName;
			this.newPassword = newPassword;
			this.registrationKey = registrationKey;
			this.callbackListener = callbackListener;
			this.oldPassword = oldPassword;

		}

		@Override
		protected Void doInBackground(Void... urls) {
			try {
				// Success is signalled by the call returning without a QMSWebServiceException; no
				// return value is inspected.
				getAuthenticationWebServiceClientInstance().changePassword(
						registrationKey, loginName, oldPassword, newPassword);
			} catch (QMSWebServiceException e) {
				hasError = true;
				backgroundException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On success onFinish receives null; on failure the caught exception goes to onError
			// without inspecting any answer code.
			if (!hasError) {
				callbackListener.onFinish(result);
			} else {
				callbackListener.onError(backgroundException);
			}
		}
	}

}
