/*
 * Routes integer-coded messages between view components and model layers, giving each model layer
 * its own background thread and the presenter one more thread for its own requests. A single
 * instance is built by initInstance and read through getInst. View components register with
 * subscribe and receive sendViewMessage broadcasts, while sendModelMessage reaches every layer and
 * the presenter itself. A status request with code -1 is answered on the presenter thread by a -2
 * broadcast that carries the named layer's status to both sides.
 */
package com.zendevia.asyncmvp.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class Presenter implements Callback
{
	/**
	 * Null until initInstance runs; volatile so a thread calling getInst sees an instance
	 * published by another thread.
	 */
	private static volatile Presenter sInstance;
	public static final String TAG = Presenter.class.getSimpleName();

	private final Context mContext;

	/**
	 * Keyed by the subscriber callback, so subscribing the same callback twice keeps only the
	 * latest handler; guarded by synchronizing on the map itself.
	 */
	private final Map<Callback, Handler> mViewHandlers;
	/**
	 * Kept in the order of the list given to the constructor and never changed afterwards, so it
	 * is read without locking.
	 */
	private final ModelHandler[] mModelHandlers;
	private final HandlerThread mThisHandlerThread;
	private final Handler mThisHandler;

	public static final void initInstance( Context context , List<ModelLayerInterface> listInbox )
	{
		// Each call builds a new presenter with fresh threads and replaces any earlier instance.
		sInstance = new Presenter( context , listInbox );
	}

	public static final Presenter getInst( )
	{
		return sInstance;
	}

	/**
	 * @return the context this presenter was initialised with
	 */
	public Context getApplicationContext( )
	{
		return mContext;
	}

	private Presenter( Context context , List<ModelLayerInterface> listModels )
	{
		mContext = context;

		mViewHandlers = new HashMap<Callback, Handler>( );

		mModelHandlers = new ModelHandler[listModels.size( )];
		for( int i = 0 ; i < mModelHandlers.length ; i++ )
		{
			ModelLayerInterface model = listModels.get( i );
			HandlerThread handlerThread = new HandlerThread( model.getClass( ).getName( ) );
			handlerThread.start( );
			// Messages sent to this handler run the model's handleMessage on the new thread;
			// getLooper waits until the started thread has prepared its looper, which is why start
			// must come first.
			mModelHandlers[i] = new ModelHandler( handlerThread.getLooper( ) , model );
		}

		mThisHandlerThread = new HandlerThread( getClass( ).getCanonicalName( ) );
		mThisHandlerThread.start( );

		// Uses this presenter as callback, so messages posted here reach handleMessage on the
		// presenter's own thread.
		mThisHandler = new Handler( mThisHandlerThread.getLooper( ) , this );
	}

	/**
	 * Handler running a model layer on its own thread, tagged with the
	 * layer's name from its {@link ModelLayer} annotation.
	 * 
	 */
	private class ModelHandler extends Handler
	{
		int name;
		ModelLayerInterface modelLayerInterface;

		public ModelHandler( Looper looper , ModelLayerInterface modelLayerInterfaceIn )
		{
			super( looper , modelLayerInterfaceIn );

			// The model class must carry @ModelLayer; without it getAnnotation returns null and
			// this line throws NullPointerException, aborting the presenter constructor.
			this.name = ( (ModelLayer) modelLayerInterfaceIn.getClass( ).getAnnotation( ModelLayer.class ) ).nameInt( );
			this.modelLayerInterface = modelLayerInterfaceIn;
		}
	}

	/**
	 * Model Layer Interface. Classes implementing this INTERFACE are considered
	 * as MODEL LAYER COMPONENTS and will receive all the model messages sent by
	 * the PRESENTER.
	 * 
	 */
	public interface ModelLayerInterface extends Callback
	{

		/**
		 * Initialize Method
		 * 
		 * @param context
		 */
		void init( Context context );

		/**
		 * Requested by the Presenter when a status request for this layer
		 * arrives
		 * 
		 * @return current status of the layer
		 */
		LayerStatus getStatus( );
	}

	@Retention( RetentionPolicy.RUNTIME )
	@Target( ElementType.TYPE )
	public @interface ModelLayer
	{
		public int nameInt( ) default 0;
	}

	public static class LayerStatus
	{
		HashSet<Integer> activeProtocolSet = new HashSet<Integer>( );
	}

	public final void subscribe( Callback viewComponentCallback )
	{
		// The Handler(Callback) constructor binds to the calling thread's Looper, so the view's
		// handleMessage later runs on the thread that subscribed, and that thread must have a
		// looper.
		Handler handler = new Handler( viewComponentCallback );
		synchronized( mViewHandlers )
		{
			mViewHandlers.put( viewComponentCallback , handler );
		}
	}

	public final void unsubscribe( Callback viewComponentallback )
	{
		synchronized( mViewHandlers )
		{
			mViewHandlers.remove( viewComponentallback );
		}
	}

	public final void sendViewMessage( int what )
	{
		sendViewMessage( what , 0 , 0 , null , null );
	}

	public final void sendViewMessage( int what , Object obj )
	{
		sendViewMessage( what , 0 , 0 , obj , null );
	}

	public final void sendViewMessage( int what , int arg1 , int arg2 , Object obj )
	{
		sendViewMessage( what , arg1 , arg2 , obj , null );
	}

	public final void sendViewMessage( int what , int arg1 , int arg2 , Object obj , Bundle bundle )
	{
		Handler[] handlers;
		// Copies the handlers under the lock and sends outside it, so subscribe or unsubscribe
		// running meanwhile neither disturbs the loop nor waits on it.
		synchronized( mViewHandlers )
		{
			Collection<Handler> handlersList = mViewHandlers.values( );
			handlers = handlersList.toArray( new Handler[handlersList.size( )] );
		}

		for( Handler handler : handlers )
		{
			sendMessageToTarget( handler , what , arg1 , arg2 , obj , bundle );
		}
	}

	public final void sendModelMessage( int what )
	{
		sendModelMessage( what , 0 , 0 , null , null );
	}

	public final void sendModelMessage( int what , Object obj )
	{
		sendModelMessage( what , 0 , 0 , obj , null );
	}

	public final void sendModelMessage( int what , int arg1 , int arg2 , Object obj )
	{
		sendModelMessage( what , arg1 , arg2 , obj , null );
	}

	public final void sendModelMessage( int what , int arg1 , int arg2 , Object obj , Bundle data )
	{
		for( Handler handler : mModelHandlers )
		{
			sendMessageToTarget( handler , what , arg1 , arg2 , obj , data );
		}

		// The presenter also gets every model message, without the bundle, which is how a -1
		// status request reaches handleMessage.
		Message msg = Message.obtain( mThisHandler , what , arg1 , arg2 , obj );
		msg.sendToTarget( );
	}

	private void sendMessageToTarget( Handler target , int what , int arg1 , int arg2 , Object obj , Bundle data )
	{
		// Each target gets its own Message, but obj and the bundle are the same references shared
		// by all targets.
		Message msg = Message.obtain( target , what , arg1 , arg2 , obj );
		msg.setData( data );
		msg.sendToTarget( );
	}

	public final void dispose( )
	{
		for( Handler h : mModelHandlers )
		{
			// Quitting discards any messages still queued for that layer.
			h.getLooper( ).quit( );
		}
	}

	@Override
	public boolean handleMessage( Message msg )
	{
		switch( msg.what )
		{
			// status request (-1): answer with the named layer's status (-2)
			case -1:
			{
				int name = msg.arg1;
				for( ModelHandler handler : mModelHandlers )
				{
					// Layers left at the default name 0 never answer; a request with arg1 = 3 is
					// answered by every layer named 3, so duplicate names give one reply each.
					if( handler.name == 0 || handler.name != name )
					{
						continue;
					}
					// getStatus runs here on the presenter thread, not on the layer's thread, and
					// once per message; the -2 sent to models also returns to this handler, where
					// it falls through to return false.
					sendViewMessage( -2 , name , 0 , handler.modelLayerInterface.getStatus( ) );
					sendModelMessage( -2 , name , 0 , handler.modelLayerInterface.getStatus( ) );
				}
				return true;
			}
		}
		return false;
	}

}
