package com.alipay.securepay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * STAND-IN: the Binder interface of Alipay's secure-pay service, written as
 * AIDL would generate it. pay takes the signed order string and answers
 * "resultStatus={...};memo={...};result={...}".
 */
public interface ISecurePay extends IInterface {

	String pay(String orderInfo) throws RemoteException;

	abstract class Stub extends Binder implements ISecurePay {
		private static final String DESCRIPTOR = "com.alipay.securepay.ISecurePay";
		static final int TRANSACTION_pay = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISecurePay asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof ISecurePay ? (ISecurePay) local
					: new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			if (code != TRANSACTION_pay) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			String answer = pay(data.readString());
			reply.writeNoException();
			reply.writeString(answer);
			return true;
		}

		private static class Proxy implements ISecurePay {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String pay(String orderInfo) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(orderInfo);
					remote.transact(TRANSACTION_pay, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
