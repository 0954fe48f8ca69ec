/*
 * Passes the superclass constructor a wrapper whose `b()` override builds a SAX XML reader with
 * external general and parameter entities turned off. Documents read through it therefore cannot
 * pull in outside entity content.
 */
package com.calravex.clingupnp.dms;

import android.content.Context;

import i.c.a.j.c.d_2;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

public final class ContentDirectory extends i.c.a.j.a.a {

    public ContentDirectory(Context context) {
        super(new d_2(new i.c.a.j.a.c.a() {
            @Override
            protected XMLReader b() {
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    // A schema is attached only when `e()` yields one; otherwise no schema is set
                    // on the factory.
                    if (e() != null) {
                        spf.setSchema(c(e()));
                    }
                    XMLReader xmlReader = spf.newSAXParser().getXMLReader();
                    xmlReader.setErrorHandler(d());
                    return xmlReader;
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        }));
    }
}
