package com.fenrovik.configurationserver.impl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Hands the arguments of a second launch to the VM already running for the same configuration
 * folder. The running VM listens on a loopback port, which it keeps in the file
 * &lt;configDir&gt;/&lt;appName&gt;.port, and runs only the class and static method it
 * registered with, in an AppStartThread. A request is the class name, the method name and the
 * arguments; the answer is one boolean, true when the request was taken.
 */
public final class VMHandover {

	/** Milliseconds to wait for the running VM to connect and answer. */
	static final int TIMEOUT = 5000;

	private VMHandover() {
	}

	/**
	 * Sends the request to the VM running for the folder and returns true when it took it.
	 * Otherwise this VM starts listening for later launches and false is returned.
	 */
	public static boolean appendToExistingVM(String configDir, String appName, String className, String methodName, String[] args) {
		// Resolved the same way as the server's folder, so every launch finds the same port file.
		File directory = ConfigurationServerImpl.configDirectory(configDir, appName);
		File portFile = new File(directory, appName + ".port");
		if (send(portFile, className, methodName, absolutePaths(args))) {
			return true;
		}
		// Listens only after sending failed, so the launch that finds no running VM becomes the
		// one that takes requests.
		listen(directory, portFile, className, methodName);
		return false;
	}

	/**
	 * The running VM has another working folder, so arguments naming existing files relative to
	 * this one are sent as absolute paths.
	 */
	private static String[] absolutePaths(String[] args) {
		String[] result = args.clone();
		for (int i = 0; i < result.length; i++) {
			File file = new File(result[i]);
			// Arguments that do not name an existing file, such as options, pass unchanged.
			if (!file.isAbsolute() && file.exists()) {
				result[i] = file.getAbsolutePath();
			}
		}
		return result;
	}

	private static boolean send(File portFile, String className, String methodName, String[] args) {
		int port;
		try {
			// A port file left by a VM that has ended points to a port nobody answers. Connecting
			// then fails, and this launch takes over.
			port = Integer.parseInt(new String(Files.readAllBytes(portFile.toPath()), StandardCharsets.UTF_8).trim());
		} catch (IOException e) {
			trace("No running VM registered in " + portFile);
			return false;
		} catch (NumberFormatException e) {
			trace("No port in " + portFile);
			return false;
		}
		Socket socket = new Socket();
		try {
			// TIMEOUT bounds both the connect and the wait for the answer.
			socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			// The order must match take: class, method, count, then each argument. writeUTF throws
			// for a string over 65535 encoded bytes, which ends as false.
			out.writeUTF(className);
			out.writeUTF(methodName);
			out.writeInt(args.length);
			for (String arg : args) {
				out.writeUTF(arg);
			}
			out.flush();
			boolean taken = new DataInputStream(socket.getInputStream()).readBoolean();
			trace("Request " + (taken ? "taken" : "refused") + " by the VM on port " + port);
			return taken;
		} catch (IOException e) {
			trace("No VM answers on port " + port + ": " + e);
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	/**
	 * Opens a loopback port, writes it into portFile and takes requests for className.methodName
	 * on a daemon thread; the file is deleted when the VM ends, unless another VM has taken it
	 * over by then.
	 */
	private static void listen(File directory, final File portFile, final String className, final String methodName) {
		final ServerSocket serverSocket;
		try {
			directory.mkdirs();
			// Port 0 lets the system pick a free port. Binding to loopback means only this host
			// can connect.
			serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			// Overwrites whatever port an earlier VM left in the file.
			Files.write(portFile.toPath(), (serverSocket.getLocalPort() + "\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			trace("Cannot take requests of later launches: " + e);
			return;
		}
		final String port = String.valueOf(serverSocket.getLocalPort());
		trace("Taking requests on port " + port + ", registered in " + portFile);
		Runtime.getRuntime().addShutdownHook(new Thread("VMHandover exit") {
			@Override
			public void run() {
				try {
					// Deleted only while it still holds this VM's port, since a later VM may have
					// written its own.
					if (port.equals(new String(Files.readAllBytes(portFile.toPath()), StandardCharsets.UTF_8).trim())) {
						portFile.delete();
					}
				} catch (IOException e) {
					// already gone
				}
			}
		});
		Thread acceptor = new Thread("VMHandover " + port) {
			@Override
			public void run() {
				while (true) {
					try {
						Socket socket = serverSocket.accept();
						try {
							take(socket, className, methodName);
						} finally {
							socket.close();
						}
					} catch (IOException | RuntimeException e) {
						trace("Request failed: " + e);
					}
				}
			}
		};
		// Daemon, so the listener never keeps the VM alive.
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private static void take(Socket socket, String className, String methodName) throws IOException {
		socket.setSoTimeout(TIMEOUT);
		InputStream in = new BufferedInputStream(socket.getInputStream());
		DataInputStream data = new DataInputStream(in);
		String requestedClass = data.readUTF();
		String requestedMethod = data.readUTF();
		String[] args = new String[data.readInt()];
		for (int i = 0; i < args.length; i++) {
			args[i] = data.readUTF();
		}
		// Only the registered class and method run. Other requests are read fully and then
		// refused.
		boolean taken = className.equals(requestedClass) && methodName.equals(requestedMethod);
		trace((taken ? "Running " : "Refusing ") + requestedClass + "." + requestedMethod + " for a later launch");
		if (taken) {
			// Runs apart from this connection; the answer only says the thread was started.
			new AppStartThread(className, methodName, args).start();
		}
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeBoolean(taken);
		out.flush();
	}

	private static void trace(String text) {
		if (ConfigurationServerImpl.debugRemoteVMExec) {
			System.out.println("[ConfigurationServer] " + text);
		}
	}
}
