/*
 * Signs a SOAP envelope. Each call reloads the key and certificate from the keystore named by
 * system properties, parses the envelope and makes sure it has a Header. It then appends to that
 * Header an enveloped XML signature over the whole document and serializes the document back to
 * bytes.
 */
package com.hp.security.xml.soap.hpsoap;

import com.hp.soap.client.ClientMessage;
import com.hp.soap.xml.SoapDOM;
import com.hp.soap.xml.XMLUtil;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Element;

/**
 * Signs a SOAP envelope with an enveloped XML signature placed in its Header. The key and its
 * certificate come from the keystore named by the system properties soap.signer.keystore (path),
 * soap.signer.password (password of the store and of the key) and soap.signer.alias.
 */
public class EnvelopeSignerVerifier
{
	/**
	 * The XML Signature URI for RSA with SHA-256, so the keystore entry must hold an RSA private
	 * key for signing to work.
	 */
	static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

	/**
	 * @return the envelope, signed as a whole, in UTF-8.
	 */
	public byte[] signSoapEnvelope(byte[] envelopeBytes) throws Exception
	{
		// When the property is unset, the same empty password is passed to both load and getKey.
		char[] password = System.getProperty("soap.signer.password", "").toCharArray();
		String alias = System.getProperty("soap.signer.alias");
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		FileInputStream in = new FileInputStream(System.getProperty("soap.signer.keystore"));
		try
		{
			keyStore.load(in, password);
		}
		finally
		{
			// Closed in finally so the file is released even when load fails on a wrong password
			// or format.
			in.close();
		}
		PrivateKey key = (PrivateKey) keyStore.getKey(alias, password);
		X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);

		Element envelope = new SoapDOM(envelopeBytes).getRoot();
		Element header = XMLUtil.getChild(envelope, "Header");
		if (header == null)
		{
			String prefix = envelope.getPrefix();
			// The Header gets the envelope's own namespace and prefix: an envelope
			// SOAP-ENV:Envelope gets SOAP-ENV:Header, and an unprefixed one gets a plain Header.
			header = envelope.getOwnerDocument().createElementNS(envelope.getNamespaceURI(), (prefix == null ? "" : prefix + ":") + "Header");
			// Inserted first, before the Body, as SOAP orders them.
			envelope.insertBefore(header, envelope.getFirstChild());
		}

		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
		// URI "" refers to the whole document; the enveloped transform leaves the Signature
		// element out of the digest, so placing it in the Header does not change what was signed.
		Reference ref = factory.newReference("", factory.newDigestMethod(DigestMethod.SHA256, null),
			Collections.singletonList(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
		SignedInfo signedInfo = factory.newSignedInfo(
			factory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
			factory.newSignatureMethod(RSA_SHA256, null), Collections.singletonList(ref));
		KeyInfoFactory kif = factory.getKeyInfoFactory();
		// The certificate travels in the message, so a verifier can take the public key from it.
		KeyInfo keyInfo = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(cert))));

		// The Signature element is appended as the last child of the header.
		factory.newXMLSignature(signedInfo, keyInfo).sign(new DOMSignContext(key, header));
		return ClientMessage.toByteArray(envelope.getOwnerDocument());
	}
}
