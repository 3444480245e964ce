package mx.obdelix.utils;

import com.android.utilities.Logs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.RRset;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.Section;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

/** Wrapper for dnsJava DNS Resolver */
public class DnsResolver {

    private static final String TAG ="DNS";

    /**
     * Resolve host through specified public dns server
     *
     * @param dns Public dns server
     * @param host Host to resolve
     * @return List of resolved host addresses
     * @throws IOException
     */
    public static ArrayList<InetAddress> doLookup(String dns, String host) throws IOException {
        Logs.verbose(TAG, "Do Lookup of "+host+" with dns server "+dns);
        ArrayList<InetAddress> dnsResponse;

        try {
            Resolver resolver = new SimpleResolver(dns);
            resolver.setTCP(false);
            resolver.setTimeout(2);

            // The query name has to be fully qualified
            Name name = Name.fromString(!host.endsWith(".") ? host+"." : host);

            Message query = Message.newQuery(Record.newRecord(
                    name,
                    Type.A,
                    DClass.IN));

            Message response = resolver.send(query);
            RRset[] received = response.getSectionRRsets(Section.ANSWER);
            dnsResponse = getDnsEntries(host, received);
        } catch (Exception e) {
            dnsResponse = new ArrayList<>();
            Logs.verbose(TAG, Logs.exceptionToString(e));
        }
        return dnsResponse;
    }

    /**
     * Build a list of InetAddress from the response
     *
     * @param host Host resolved
     * @param received Records received
     * @return List of InetAddress resolved
     * @throws UnknownHostException
     */
    public static ArrayList<InetAddress> getDnsEntries(String host, RRset[] received) throws UnknownHostException{
        ArrayList<InetAddress> ret = new ArrayList<>();

        for (int i = 0; i < received.length; i++) {
            for (Iterator it = received[i].rrs(); it.hasNext();) {
                Record record = (Record) it.next();
                if (record.getType() == Type.A) {

                        String values[] = record.toString().split("\t");
                        Logs.verbose(TAG, "Lookup response for " + host + ": " + values[values.length - 1]);
                        ret.add(InetAddress.getByName(values[values.length - 1]));
                }
            }
        }
        return ret;
    }
}
