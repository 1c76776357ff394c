/*
 * Runs an OAuth authorization for a calling activity and returns its outcome as a result intent.
 * On create it binds CompanionUtilSessionService. Once connected, it registers itself as callback,
 * checks runtime permissions, prepares the OAuth client and starts a normal authorization or one
 * as another user. authCallback turns the account-manager result into a token, a retry, an error
 * dialog or a cancel, and outcomes are returned through finishResult. While the activity is
 * started, a handler spins a loading image every 40 ms, and the service is unbound on a finishing
 * pause or on destroy.
 */
package com.ralverio.companionutil;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ralverio.companionutil.web.CompanionUtilNpAccountManagerResult;
import com.ralverio.companionutil.web.CompanionUtilOAuthClient;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Set;

public class CompanionUtilAuthorizeActivity extends CompanionUtilBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ICompanionUtilSessionServiceCallback
{
	private static final String logTag = "CompanionUtilAuthorizeActivity";
	/**
	 * Set on connect and cleared on disconnect or unbind; authorizeAsAnotherUser sends its request
	 * only while this is non-null.
	 */
	private ICompanionUtilSessionService sessionService;
	/**
	 * Records whether bindService succeeded, so unbindService runs at most once.
	 */
	private boolean serviceBound = false;
	private Bitmap loadingBitmap;
	/**
	 * Non-null while an error dialog is showing; showErrorDialog ignores further requests until
	 * the button or cancel handler clears it.
	 */
	private AlertDialog dialog;
	private CompanionUtilOAuthClient oauthClient;

	/**
	 * Stays UNKNOWN until an authorize call sets AUTH, after which unbindSession cancels the OAuth
	 * client.
	 */
	enum Mode
	{
		UNKNOWN,
		AUTH,
	};

	private final MyHandler handler = new MyHandler(this);
	private Mode mode = Mode.UNKNOWN;
	/**
	 * Holds 265, 266 or 267, and authorizeAsAnotherUser forces 266.
	 */
	private int requestCode = 0;
	/**
	 * Last error code, shown in hex in the error dialog and returned as the detail code.
	 */
	private int resultCode = 0;
	/**
	 * Degrees; grows by 12 per 40 ms frame, i.e. 300 degrees per second.
	 */
	private float loadingRotation =0.0f;

	/**
	 * Holds the activity weakly so pending delayed messages do not keep a destroyed activity
	 * alive, and drops messages once it is gone or finishing.
	 */
	private static class MyHandler extends Handler
	{
		private final WeakReference<CompanionUtilAuthorizeActivity> activityRef;

		private MyHandler( CompanionUtilAuthorizeActivity activity )
		{
			super();
			activityRef = new WeakReference<>( activity );
		}

		public void handleMessage( Message msg )
		{
			final CompanionUtilAuthorizeActivity activity = activityRef.get();
			if( null == activity )
			{
				return;
			}

			if( activity.isFinishing() )
			{
				return;
			}

			switch( msg.what )
			{
			case 1: // update loading animation
				activity.updateLoadingAnimation();
				break;
			}
		}
	};


	/**
	 * Authorization starts only from here, so the session service is connected before any
	 * authorize call runs.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection()
	{
		public void onServiceConnected( ComponentName className, IBinder service )
		{
			CompanionUtilLogUtil.debug( logTag, "onServiceConnected" );
			// The cast assumes the binder comes from the local CompanionUtilSessionService.
			sessionService = ( ( CompanionUtilSessionService.SessionServiceBinder )service ).getService();
			if( null == sessionService )
			{
				// Authorization is not started on this path; the loading screen stays until the
				// user cancels.
				CompanionUtilLogUtil.error( logTag, "getService() is failed" );
			}
			else
			{
				sessionService.registerCallback( CompanionUtilAuthorizeActivity.this );
				checkPermissionsAndAuthorize();
			}
		}

		public void onServiceDisconnected( ComponentName className )
		{
			CompanionUtilLogUtil.debug( logTag, "onServiceDisconnected" );
			if( null != sessionService )
			{
				sessionService.unregisterCallback( CompanionUtilAuthorizeActivity.this );
				sessionService = null;
			}
		}
	};


	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		CompanionUtilLogUtil.verbose( logTag, "onCreate" );
		super.onCreate( savedInstanceState );

		requestWindowFeature( Window.FEATURE_NO_TITLE );

		//*****Setting up communication with oauth client*****
		oauthClient = CompanionUtilOAuthClient.INSTANCE;
		{
			// A missing extra gives 265, and any value other than 265, 266 or 267 also becomes
			// 265.
			int request_code = getIntent().getIntExtra( "request_code", 265 );
			switch( request_code )
			{
			case 265:
			case 266:
			case 267:
				requestCode = request_code;
				break;
			default:
				requestCode = 265;
				break;
			}
		}


		Uri data = getIntent().getData();
		// A launch carrying a data URI finishes cancelled with a fixed error code before the
		// service is bound.
		if( data != null )
		{
			finishResult( null, Activity.RESULT_CANCELED, -2131228415, 0 );
			return;
		}

		Intent intent = new Intent( this, CompanionUtilSessionService.class );
		serviceBound = bindService( intent, serviceConnection, Context.BIND_AUTO_CREATE );

		// for StatusBar
		setupStatusBar();
		setContentView( getLayoutId( "companionutil_layout_activity_signin" ) );

		Toolbar toolbar = ( Toolbar )findViewById( getIdResId( "com_ralverio_companionutil_toolbar" ) );
		if( toolbar != null )
		{
			setSupportActionBar( toolbar );
			// Toolbar navigation behaves like the Cancel button.
			toolbar.setNavigationOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v )
				{
					onButtonCancelClick( null );
				}
			} );
		}
	}


	/**
	 * Check order matters: cancel first, then applyResult records the error code so later dialogs
	 * show it. Next come a UI flow, closed or maintenance messages without retry, and a
	 * recoverable error offering retry. Success needs a non-empty token and a matching scope
	 * digest, and a mismatch reauthorizes as another user. Remaining failures reach the non-retry
	 * error message.
	 */
	private final AccountManagerCallback<Bundle> authCallback = new AccountManagerCallback<Bundle>()
	{
		@Override
		public void run( AccountManagerFuture<Bundle> future )
		{
			try
			{
				// The result can arrive after the activity began finishing, and it is ignored
				// then.
				if( isFinishing() )
				{
					return;
				}

				CompanionUtilNpAccountManagerResult authResult = new CompanionUtilNpAccountManagerResult();
				authResult.readResult( future );

				//Cancelled Process
				if( authResult.isCanceled() )
				{
					finishResult( null, Activity.RESULT_CANCELED, 0, 0 );
					return;
				}

				applyResult( authResult );

				if( authResult.hasIntent() )
				{
					// need to authorize with UI.
					CompanionUtilLogUtil.warning( logTag, "need to authorize with UI");
					startAuthorize();
					return;
				}

				//The server is suspended.
				if( authResult.isHttpGone() )
				{
					String message = getResources().getString( getStringId( "com_ralverio_companionutil_msg_error_psn_closed" ) );
					showErrorDialog( message, false );
					return;
				}

				//The server is undergoing maintenance.
				if( authResult.isServiceUnavailable() )
				{
					String message = getResources().getString( getStringId( "com_ralverio_companionutil_msg_error_psn_maintenance" ) );
					showErrorDialog( message, false );
					return;
				}

				//The server is recoverable.
				if( authResult.isRecoverable() )
				{
					showErrorMessage( true );
					return;
				}

				//Success
				if( !authResult.isFailure() )
				{
					String token = authResult.getAuthToken();
					if( null == token || token.isEmpty() )
					{
						// An empty token replaces the code set by applyResult and falls through to
						// the error message.
						setResultCode( -2131228415 );
					}
					else
					{
						// Compare Digest value even if the authentication is succeeded
						if( CompanionUtilOAuthClient.matchesScope( getApplicationContext(), authResult.getDigest() ) )
						{
							finishResult( token, Activity.RESULT_OK, 0, 0 );
							return;
						}
						else
						{
							authorizeAsAnotherUser();
							return;
						}
					}
				}

				//Failed
				CompanionUtilLogUtil.warning( logTag, "authorize failed:" + authResult.toString() );

			}
			catch( AuthenticatorException e )
			{
				CompanionUtilLogUtil.error( logTag, e.getClass() + ":" + e.getMessage() );
				// Authenticator and I/O failures get distinct fixed codes.
				setResultCode( -2131227389 );
			}
			catch( IOException e )
			{
				CompanionUtilLogUtil.error( logTag, e.getClass() + ":" + e.getMessage() );
				setResultCode( -2131227388 );
			}

			// Reached by every path above that did not return.
			showErrorMessage( false );
		}
	};

	/**
	 * Maps the exception type to a code: a missing package, a security denial, or anything else,
	 * then shows a non-retry error.
	 */
	private final CompanionUtilAuthorizeExceptionCallback exceptionCallback = new CompanionUtilAuthorizeExceptionCallback()
	{
		@Override
		public void onException( Exception exception )
		{
			int errorCode;

			if( exception instanceof PackageManager.NameNotFoundException )
			{
				errorCode = -2131227391;
			}
			else if( exception instanceof SecurityException )
			{
				errorCode = -2131227390;
			}
			else
			{
				errorCode = -2131227387;
			}
			setResultCode( errorCode );
			showErrorMessage( false );
		}
	};

	@Override
	protected void onDestroy()
	{
		CompanionUtilLogUtil.verbose( logTag, "onDestroy" );
		super.onDestroy();
		// Stops the animation chain before the service is released.
		handler.removeMessages( 1 );

		unbindSession();
	}

	@Override
	protected void onPause()
	{
		CompanionUtilLogUtil.verbose( logTag, "onPause" );
		super.onPause();
		// Releasing here frees the service before onDestroy; unbindSession is guarded by its null
		// check and serviceBound, so the second call does nothing.
		if( isFinishing() )
		{
			unbindSession();
		}
	}


	@Override
	protected void onStart()
	{
		CompanionUtilLogUtil.verbose( logTag, "onStart" );
		super.onStart();
		// Clearing first keeps a restart from running two animation chains at once.
		handler.removeMessages( 1 );
		handler.sendMessageDelayed( handler.obtainMessage( 1 ), 40L );
	}

	@Override
	protected void onStop()
	{
		CompanionUtilLogUtil.verbose( logTag, "onStop" );
		super.onStop();
		handler.removeMessages( 1 );
	}

	private void setResultCode( int code )
	{
		resultCode = code;
	}

	private void mapSceError( int httpStatusCode, int versa_error )
	{
		// Note the argument order: versa code first, then HTTP status.
		resultCode = CompanionUtilSceServerError.convertExtendedSceErrorCode( versa_error, httpStatusCode );
	}

	/**
	 * A non-zero HTTP status wins and is converted with the versa code. With a status of 0 the
	 * reason code is stored as is.
	 */
	private void applyResult( CompanionUtilNpAccountManagerResult authResult )
	{
		int errorCode = authResult.getReasonCode();
		int httpStatusCode = authResult.getHttpStatusCode();
		int versa_error = authResult.getVersaErrorCode();

		if( httpStatusCode != 0 )
		{
			mapSceError( httpStatusCode, versa_error );
		}
		else
		{
			resultCode = errorCode;
		}
	}

	/**
	 * code is the activity result (RESULT_OK, RESULT_CANCELED, 3 or 6), and it is packed with
	 * token, error and detail codes under "AuthorizationCodeData". Because finish() runs here,
	 * callers return right after.
	 */
	private void finishResult( String token, int code, int errorCode, int detailCode )
	{
		CompanionUtilLogUtil.info( logTag, "finishResult" );

		Intent intent = new Intent();
		CompanionUtilAuthorizationCodeData authCodeData = new CompanionUtilAuthorizationCodeData();
		authCodeData.setAuthCode( token );
		authCodeData.setResultCode( code );
		authCodeData.setErrorCode( errorCode );
		authCodeData.setDetailCode( detailCode );

		intent.putExtra( "AuthorizationCodeData", authCodeData );

		setResult( code, intent );
		finish();
	}

	private void showErrorDialog( String message, final boolean isRetry )
	{
		if( dialog == null )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( this, R.style.CompanionUtil_Theme_DialogAlert );
			builder.setMessage( message );
			builder.setPositiveButton( getResources().getString( getStringId( "com_ralverio_companionutil_msg_ok" ) ),
					new DialogInterface.OnClickListener()
					{
						// OK and cancel behave the same. The dialog is cleared first so a later
						// error can show, then a retry reauthorizes, or else the activity finishes
						// with result 3, the default code and resultCode as detail.
						public void onClick( DialogInterface dialogInterface, int i )
						{
							if( dialog != null )
							{
								dialog.dismiss();
								dialog = null;
							}

							if( isRetry )
							{
								authorizeAsAnotherUser();
							}
							else
							{
								finishResult( null, 3, getDefaultResultCode(), getResultCode() );
							}
						}
					}
			);
			builder.setOnCancelListener( new DialogInterface.OnCancelListener()
			{
				public void onCancel( DialogInterface dialogInterface )
				{
					if( dialog != null )
					{
						dialog.dismiss();
						dialog = null;
					}
					if( isRetry )
					{
						authorizeAsAnotherUser();
					}
					else
					{
						finishResult( null, 3, getDefaultResultCode(), getResultCode() );
					}
				}
			} );


			// When finishing, no dialog is shown and dialog stays null.
			if( !isFinishing() )
			{
				dialog = builder.show();
			}
		}
	}

	private void showErrorMessage( final boolean isRetry )
	{
		String error_occurred = getResources().getString( getStringId( "com_ralverio_companionutil_msg_error_occurred" ) );
		String msg = error_occurred + "\n";

		// resultCode is printed as eight uppercase hex digits, with negatives in two's complement:
		// 0 gives "(C-00000000)", -1 gives "(C-FFFFFFFF)".
		String errorMessage = "(C-" + String.format( Locale.ENGLISH, "%08x", getResultCode() ).toUpperCase( Locale.ENGLISH ) + ")";
		msg += errorMessage;
		showErrorDialog( msg, isRetry );
	}


	/**
	 * Rotates the bitmap about its own centre, then scales it to the view's size. Before layout
	 * the view size is 0, so the image scales to nothing. The method re-posts itself every 40 ms
	 * until onStop or onDestroy removes the message.
	 */
	private void updateLoadingAnimation()
	{
		ImageView view = ( ImageView )findViewById( getIdResId( "com_ralverio_companionutil_id_phone_loading_image_view" ) );
		if( null != view )
		{
			if( null == loadingBitmap )
			{
				loadingBitmap = BitmapFactory.decodeResource( getResources(),
						getDrawableId( "companionutil_drawable_podracer_loading_blue" ) );
			}

			int imageWidth = loadingBitmap.getWidth();
			int imageHeight = loadingBitmap.getHeight();
			float parentWidth = view.getWidth();
			float parentHeight = view.getHeight();
			Matrix matrix = new Matrix();
			matrix.postRotate( loadingRotation, imageWidth / 2.0f, imageHeight / 2.0f );
			matrix.postScale( parentWidth / imageWidth, parentHeight / imageHeight );
			loadingRotation += 12.0f;

			view.setScaleType( ImageView.ScaleType.MATRIX );
			view.setImageMatrix( matrix );
		}
		handler.sendMessageDelayed( handler.obtainMessage( 1 ), 40L );
	}

	/**
	 * Every mode currently yields the same constant.
	 */
	private int getDefaultResultCode()
	{
		int errorCode = -2131227647;
		switch( mode )
		{
		default:
		case AUTH:
			errorCode = -2131227647;
			break;
		}
		return errorCode;
	}

	private int getResultCode()
	{
		return resultCode;
	}

	private void unbindSession()
	{
		if( null != sessionService )
		{
			if( null != dialog )
			{
				dialog.dismiss();
				dialog = null;
			}
			// Cancels the OAuth client only if an authorization was started.
			if( mode == Mode.AUTH )
			{
				oauthClient.cancel();
			}
			sessionService.unregisterCallback( this );
			sessionService = null;
		}
		if( serviceBound )
		{
			serviceBound = false;
			unbindService( serviceConnection );
		}
	}

	/**
	 * 265 and any other value, including 267, run startAuthorize, and 266 reauthorizes. A missing
	 * activity sets code 0 and shows a non-retry error.
	 */
	private void doAuthorize()
	{
		try
		{
			switch( requestCode )
			{
			default:
			case 265:
				startAuthorize();
				break;
			case 266:
				authorizeAsAnotherUser();
				break;
			}
		}
		catch( ActivityNotFoundException e )
		{
			CompanionUtilLogUtil.error( logTag, "doAuthorize: No Activity" );
			setResultCode( 0 );
			showErrorMessage( false );
			return;
		}
	}

	private void startAuthorize()
	{
		mode = Mode.AUTH;
		oauthClient.authorize( CompanionUtilStoreInitialInfo.getInstance().getAuthInfo(), authCallback, exceptionCallback );
	}

	/**
	 * Sends request 5 to the session service, then clears the stored token, account and scope
	 * before reauthorizing, so the new attempt starts with no saved session.
	 */
	private void authorizeAsAnotherUser()
	{
		if( null != sessionService )
		{
			CompanionUtilLogUtil.debug( logTag, "doAuthorizeAsAnotherUserProcess SERVICE_COMMAND_FORCE_CLOSE" );
			sessionService.request( 5, null );
		}
		requestCode = 266;
		CompanionUtilStoreToken.getInstance().clearToken();
		CompanionUtilStoreAccount.getInstance().clear();
		CompanionUtilOAuthClient.clearScope( getApplicationContext() );
		mode = Mode.AUTH;
		oauthClient.reauthorize( CompanionUtilStoreInitialInfo.getInstance().getAuthInfo(), authCallback, exceptionCallback );
	}

	/**
	 * With permissions granted, prepare runs before doAuthorize. Otherwise a marshmallow-or-later
	 * target asks with request code 100, answered in onRequestPermissionsResult, and an older
	 * target finishes with result 6.
	 */
	private void checkPermissionsAndAuthorize()
	{
		Set<String> targetPermissions = oauthClient.getRequiredPermissions( this );
		if( CompanionUtilRuntimePermissionUtils.checkSelfPermissions( this, targetPermissions ) )
		{
			oauthClient.prepare( this );
			doAuthorize();
		}
		else
		{
			if( CompanionUtilRuntimePermissionUtils.isTargetSdkMarshmallowOrLater( this ) )
			{
				CompanionUtilRuntimePermissionUtils.requestPermissions( this,
						targetPermissions, 100 );
			}
			else
			{
				finishResult( null, 6, getDefaultResultCode(), 0 );
			}
		}
	}

	public void onButtonCancelClick( View v )
	{
		CompanionUtilLogUtil.debug( logTag, "onButtonCancelClick" );
		finishResult( null, Activity.RESULT_CANCELED, 0, 0 );
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		boolean verifyResult = CompanionUtilRuntimePermissionUtils.verifyPermissions( grantResults );
		// Only logged; it does not change the outcome.
		boolean shouldRequestResult = CompanionUtilRuntimePermissionUtils.shouldRequestPermissions( this, permissions );
		CompanionUtilLogUtil.info( logTag, "onRequestPermissionsResult[" + requestCode + "][" + verifyResult + "][" + shouldRequestResult + "]" );

		switch( requestCode )
		{
		// Only request code 100 is handled, and any others are ignored.
		case 100:
			if( verifyResult )
			{
				oauthClient.prepare( this );
				doAuthorize();
			}
			else
			{
				finishResult( null, 6, getDefaultResultCode(), 0 );
			}
			break;
		}
	}

	/**
	 * Service events are logged only.
	 */
	@Override
	public void onEvent( int recv_code, Object data )
	{
		CompanionUtilLogUtil.info( logTag, "onResultReady recv[" + recv_code + "]" );

	}

	@Override
	public boolean dispatchKeyEvent( KeyEvent event )
	{
		if( event.getAction() == KeyEvent.ACTION_DOWN )
		{
			if( event.getKeyCode() == KeyEvent.KEYCODE_BACK )
			{
				finishResult( null, Activity.RESULT_CANCELED, 0, 0 );
				// Returning false without calling super keeps the default back handling from also
				// running.
				return false;
			}
		}
		return super.dispatchKeyEvent( event );
	}

}
