/*
 * Reads every contact on the phone, with its display name, phone numbers and email addresses, into
 * ContactInfo objects. It can then write such a list as vCard 3.0 entries to a fixed file on
 * external storage and hand that file to the XMPP manager for upload. getContactInfo supplies the
 * list that backupContanct expects. An empty contact table produces an error toast message instead
 * of a file.
 */
package com.n2.familycloud.utils;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardComposer;
import a_vcard.android.syncml.pim.vcard.VCardException;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.ContactInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class BackupContact {
	/**
	 * Every backup writes to this one path, replacing the previous backup.
	 */
	public static final String BACKUP_URL = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/contacts.vcf";
	private Context mContext;
	private boolean mState = false;
	private HybroadApplication mApplication;

	public BackupContact(Context context, HybroadApplication application) {
		mContext = context;
		mApplication = application;
	}

	/**
	 * 读取联系人
	 */
	public List<ContactInfo> getContactInfo() {
		// The list stays empty when the contact table has no rows.
		List<ContactInfo> contactsInfosList = new ArrayList<ContactInfo>();
		Cursor cursor = mContext.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				String contractID = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				ContactInfo contactInfo = new ContactInfo(name);
				// 查询电话信息
				int flag = cursor
						.getInt(cursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// Phones are queried only for contacts flagged as having a number, while emails
				// are queried for every contact.
				if (flag > 0) {
					// 获得DATA表中的电话号码，条件为联系人ID，因为手机号码可能会有两个
					Cursor phones = mContext.getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contractID, null, null);
					if (phones.moveToFirst()) {
						List<ContactInfo.PhoneInfo> phoneList = new ArrayList<ContactInfo.PhoneInfo>();
						do {
							int type = phones
									.getInt(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
							String phoneNumber = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							ContactInfo.PhoneInfo mPhone = new ContactInfo.PhoneInfo();
							mPhone.mType = type;
							mPhone.mNumber = phoneNumber;
							phoneList.add(mPhone);
						} while (phones.moveToNext());
						contactInfo.setPhoneList(phoneList);
					}
					phones.close();
				}
				// 查询电子邮件信息
				Cursor emails = mContext.getContentResolver().query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contractID, null, null);
				if (emails.moveToFirst()) {
					List<ContactInfo.EmailInfo> emailList = new ArrayList<ContactInfo.EmailInfo>();
					do {
						String emailAddress = emails
								.getString(emails
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
						int type = emails
								.getInt(emails
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
						ContactInfo.EmailInfo mEmail = new ContactInfo.EmailInfo();
						mEmail.mType = type;
						mEmail.mEmail = emailAddress;
						emailList.add(mEmail);
					} while (emails.moveToNext());
					contactInfo.setEmailList(emailList);
				}
				emails.close();
				contactsInfosList.add(contactInfo);
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			// No contacts found: message code 200 with the error text is sent to the XMPP
			// manager's toast handler, and the empty list is still returned.
			mApplication
					.getXmppInteractiveManager()
					.mToastHandler
					.sendMessage(
							mApplication
									.getXmppInteractiveManager()
									.mToastHandler
									.obtainMessage(
											200,
											mContext.getString(R.string.error_100001)));
		}
		return contactsInfosList;
	}

	/**
	 * 导出联系人
	 * 
	 * @param mContactsInfos
	 * @param resultUrl
	 */
	public void backupContanct(List<ContactInfo> mContactsInfos,
			final String resultUrl) {
		// An empty list writes nothing and sends nothing.
		if (mContactsInfos.size() > 0) {
			try {
				// Opening the stream truncates any earlier backup before the first card is
				// written.
				OutputStreamWriter outStreamWriter = new OutputStreamWriter(
						new FileOutputStream(BACKUP_URL), "UTF-8");
				VCardComposer composer = new VCardComposer();
				for (ContactInfo mContactInfo : mContactsInfos) {
					ContactStruct contact = new ContactStruct();
					contact.name = mContactInfo.getName();
					for (ContactInfo.PhoneInfo mPhone : mContactInfo.getPhoneList()) {
						contact.addPhone(mPhone.mType, mPhone.mNumber,
								null, true);
					}
					for (ContactInfo.EmailInfo mEmail : mContactInfo.getEmailList()) {
						// 1 = email kind
						contact.addContactmethod(1,
								mEmail.mType, mEmail.mEmail, null, true);
					}
					// Each contact becomes one vCard 3.0 entry, followed by a newline and a flush.
					String vcardString = composer.createVCard(contact,
							VCardComposer.VERSION_VCARD30_INT);
					outStreamWriter.write(vcardString);
					outStreamWriter.write("\n");
					outStreamWriter.flush();
				}
				outStreamWriter.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (VCardException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The send depends only on the file existing at the fixed path. It is uploaded under
			// the name contacts.vcf inside the folder given by resultUrl.
			if (new File(BACKUP_URL).exists()) {
			mApplication.getXmppInteractiveManager()										  
					.sendMessageXppByBackup(BACKUP_URL,
							resultUrl + "/" + "contacts.vcf");
			}
		}
	}
}
