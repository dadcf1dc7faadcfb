/*
 * Binder interface through which media control actions reach a listener, possibly in another
 * process. The Stub maps each transaction code back to a method of its local implementation, and
 * the Proxy packs each call into a Parcel for a remote binder and waits for the reply. Codes
 * follow from FIRST_CALL_TRANSACTION in method order, so both sides must agree on that order and
 * on DESCRIPTOR. Only onSystemVolumeChanged carries an argument, a float.
 */
package ru.valvonex.framework.media.mediacontrol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The client's side of the media controls: MediaRemoteControlService calls it back with the
 * user's controls. The binder form of its interface, as for MediaControllerService.
 */
public interface MediaControlsListenerService extends IInterface {

    public static abstract class Stub extends Binder implements MediaControlsListenerService {
        /**
         * Interface token the Proxy writes first in each call and onTransact checks; also the
         * answer to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "ru.valvonex.framework.media.mediacontrol.MediaControlsListenerService";

        /**
         * Codes are consecutive so onTransact can check them as one range; a new method needs the
         * next code after the last and a wider check.
         */
        static final int TRANSACTION_onPlay = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onPause = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onFastForward = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onRewind = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onNext = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onCancelControl = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onSystemVolumeChanged = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Attaching the interface makes queryLocalInterface on this binder return this object,
            // so asInterface in the same process skips the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local object in the same process, else a proxy for the binder. */
        public static MediaControlsListenerService asInterface(IBinder obj) {
            // A null binder gives null; a binder from another process, where queryLocalInterface
            // finds no local object, gets a new Proxy.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MediaControlsListenerService) {
                return (MediaControlsListenerService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Descriptor queries are answered before the range check and without enforcing the
            // token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the range go to Binder's own handling.
            if (code < TRANSACTION_onPlay || code > TRANSACTION_onSystemVolumeChanged) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checked before any argument is read; a mismatched token makes enforceInterface throw
            // SecurityException.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onPlay: this.onPlay(); break;
                case TRANSACTION_onPause: this.onPause(); break;
                case TRANSACTION_onFastForward: this.onFastForward(); break;
                case TRANSACTION_onRewind: this.onRewind(); break;
                case TRANSACTION_onNext: this.onNext(); break;
                case TRANSACTION_onCancelControl: this.onCancelControl(); break;
                // The range check leaves only the volume code for the default branch, which reads
                // the float the Proxy wrote.
                default: this.onSystemVolumeChanged(data.readFloat()); break;
            }
            // The reply starts with the no-exception header that the Proxy's readException
            // expects.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements MediaControlsListenerService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Shared path of all Proxy calls: a null volume writes no argument. Flags 0 make the
             * call synchronous, and both parcels are recycled in finally even when transact
             * throws.
             */
            private void call(int code, Float volume) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (volume != null) {
                        _data.writeFloat(volume);
                    }
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlay() throws RemoteException {
                call(TRANSACTION_onPlay, null);
            }

            @Override
            public void onPause() throws RemoteException {
                call(TRANSACTION_onPause, null);
            }

            @Override
            public void onFastForward() throws RemoteException {
                call(TRANSACTION_onFastForward, null);
            }

            @Override
            public void onRewind() throws RemoteException {
                call(TRANSACTION_onRewind, null);
            }

            @Override
            public void onNext() throws RemoteException {
                call(TRANSACTION_onNext, null);
            }

            @Override
            public void onCancelControl() throws RemoteException {
                call(TRANSACTION_onCancelControl, null);
            }

            @Override
            public void onSystemVolumeChanged(float volume) throws RemoteException {
                // The float is boxed to fit call's nullable parameter, so this call writes the
                // argument and the others do not.
                call(TRANSACTION_onSystemVolumeChanged, volume);
            }
        }
    }

    void onPlay() throws RemoteException;

    void onPause() throws RemoteException;

    void onFastForward() throws RemoteException;

    void onRewind() throws RemoteException;

    void onNext() throws RemoteException;

    /** The user closed the controls. */
    void onCancelControl() throws RemoteException;

    /** The system volume, as a percentage. */
    void onSystemVolumeChanged(float volume) throws RemoteException;
}
