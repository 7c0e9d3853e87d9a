package stubs;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.common.cloud.SolrZkClient;
import org.apache.solr.common.cloud.ZkConfigManager;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * Stand-in start for the SolrCloud host the author manager uses: real Solr (solr-core) on
 * 127.0.0.1, not the product's cluster. It starts the ZooKeeper that solr-core brings, one
 * SolrCloud node, uploads the authors_config configset and creates the given collections, and
 * one plain (non-cloud) node whose cores are made by core-admin from configsets/authors_config.
 * Prints "SolrCloud ready" when all is up; SIGTERM stops it.
 * Usage: SolrCloudLauncher CONFIGSETS_DIR ZK_PORT CLOUD_PORT PLAIN_PORT [COLLECTION...]
 */
public class SolrCloudLauncher {

	public static void main(String[] args) throws Exception {
		Path configsets = Paths.get(args[0]).toAbsolutePath();
		int zkPort = Integer.parseInt(args[1]);
		String zkHost = "127.0.0.1:" + zkPort;
		Path work = Files.createTempDirectory("solr-stand-in");

		File zkDir = work.resolve("zk").toFile();
		ZooKeeperServer zk = new ZooKeeperServer(zkDir, zkDir, 2000);
		ServerCnxnFactory zkFactory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", zkPort), 100);
		zkFactory.startup(zk);

		System.setProperty("jetty.testMode", "true"); // Jetty then listens on 127.0.0.1 only
		try (SolrZkClient zkClient = new SolrZkClient(zkHost, 30000)) {
			new ZkConfigManager(zkClient).uploadConfigDir(configsets.resolve("authors_config/conf"), "authors_config");
		}

		JettySolrRunner cloud = node(work.resolve("cloud"), Integer.parseInt(args[2]),
				"<solrcloud><str name=\"host\">127.0.0.1</str><int name=\"hostPort\">" + args[2]
				+ "</int><str name=\"hostContext\">solr</str><str name=\"zkHost\">" + zkHost + "</str></solrcloud>");
		JettySolrRunner plain = node(work.resolve("plain"), Integer.parseInt(args[3]),
				"<str name=\"configSetBaseDir\">" + configsets + "</str>");

		try (CloudSolrClient client = new CloudSolrClient(zkHost)) {
			for (int i = 4; i < args.length; i++) {
				new CollectionAdminRequest.Create().setCollectionName(args[i]).setConfigName("authors_config")
						.setNumShards(1).setReplicationFactor(1).process(client);
			}
		}

		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				plain.stop();
				cloud.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			zkFactory.shutdown();
		}));
		System.out.println("SolrCloud ready: zkHost " + zkHost + ", plain node 127.0.0.1:" + args[3]);
		Thread.currentThread().join();
	}

	static JettySolrRunner node(Path home, int port, String solrXmlBody) throws Exception {
		Files.createDirectories(home);
		Files.write(home.resolve("solr.xml"), ("<solr>" + solrXmlBody + "</solr>").getBytes("UTF-8"));
		JettySolrRunner node = new JettySolrRunner(home.toString(),
				JettyConfig.builder().setContext("/solr").setPort(port).stopAtShutdown(false).build());
		node.start();
		return node;
	}
}
