package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Wearable network of Play services: one in-process network in which every
 * connected GoogleApiClient is a nearby node offering the capabilities of its app (its
 * android_wear_capabilities string array). Messages and channels go from node to node; each
 * node's listeners run on its client's thread.
 */
class LocalWearNetwork implements Api.Service, CapabilityApi, MessageApi, ChannelApi {
	static final LocalWearNetwork NETWORK = new LocalWearNetwork();

	final Map<GoogleApiClient, LocalNode> m_mapNodes = new LinkedHashMap<>();
	final AtomicInteger m_nextId = new AtomicInteger();

	class LocalNode implements Node {
		final GoogleApiClient m_client;
		final String m_strId;
		final Set<String> m_setCapabilities = new HashSet<>();
		final Set<MessageListener> m_setMessageListeners = new LinkedHashSet<>();
		final Set<ChannelListener> m_setChannelListeners = new LinkedHashSet<>();
		final Map<CapabilityListener, String> m_mapCapabilityListeners = new LinkedHashMap<>();

		LocalNode(GoogleApiClient client) {
			m_client = client;
			m_strId = "node" + m_nextId.incrementAndGet();
		}

		@Override
		public String getId() {
			return m_strId;
		}

		@Override
		public String getDisplayName() {
			return m_strId;
		}

		@Override
		public boolean isNearby() {
			return true;
		}

		@Override
		public String toString() {
			return "Node{" + m_strId + "}";
		}
	}

	@Override
	public void connect(GoogleApiClient client, Context context) {
		LocalNode node = new LocalNode(client);
		int id = context.getResources().getIdentifier("android_wear_capabilities", "array", context.getPackageName());
		if (id != 0) {
			node.m_setCapabilities.addAll(Arrays.asList(context.getResources().getStringArray(id)));
		}
		synchronized (m_mapNodes) {
			m_mapNodes.put(client, node);
		}
		capabilitiesChanged(node);
	}

	@Override
	public void disconnect(GoogleApiClient client) {
		LocalNode node;
		synchronized (m_mapNodes) {
			node = m_mapNodes.remove(client);
		}
		if (node != null) {
			capabilitiesChanged(node);
		}
	}

	/** Tells the other nodes' capability listeners about the capabilities of a node that came or left. */
	void capabilitiesChanged(LocalNode changed) {
		for (final LocalNode node : nodes()) {
			if (node == changed) {
				continue;
			}
			Map<CapabilityListener, String> listeners;
			synchronized (m_mapNodes) {
				listeners = new LinkedHashMap<>(node.m_mapCapabilityListeners);
			}
			for (final Map.Entry<CapabilityListener, String> entry : listeners.entrySet()) {
				if (changed.m_setCapabilities.contains(entry.getValue())) {
					final CapabilityInfo info = capabilityInfo(node, entry.getValue());
					node.m_client.dispatch(new Runnable() {
						@Override
						public void run() {
							entry.getKey().onCapabilityChanged(info);
						}
					});
				}
			}
		}
	}

	Set<LocalNode> nodes() {
		synchronized (m_mapNodes) {
			return new LinkedHashSet<>(m_mapNodes.values());
		}
	}

	LocalNode node(GoogleApiClient client) {
		synchronized (m_mapNodes) {
			return m_mapNodes.get(client);
		}
	}

	LocalNode node(String strId) {
		for (LocalNode node : nodes()) {
			if (node.m_strId.equals(strId)) {
				return node;
			}
		}
		return null;
	}

	/** The nodes other than the asking one that offer the capability. */
	CapabilityInfo capabilityInfo(LocalNode asking, final String strCapability) {
		final Set<Node> set = new LinkedHashSet<>();
		for (LocalNode node : nodes()) {
			if (node != asking && node.m_setCapabilities.contains(strCapability)) {
				set.add(node);
			}
		}
		return new CapabilityInfo() {
			@Override
			public String getName() {
				return strCapability;
			}

			@Override
			public Set<Node> getNodes() {
				return set;
			}
		};
	}

	static Status status(LocalNode target) {
		return target != null ? new Status(Status.SUCCESS, null) : new Status(Status.TARGET_NODE_NOT_CONNECTED, "target node not connected");
	}

	@Override
	public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int nodeFilter) {
		final CapabilityInfo info = capabilityInfo(node(client), capability);
		return new PendingResult<GetCapabilityResult>(client, new GetCapabilityResult() {
			@Override
			public CapabilityInfo getCapability() {
				return info;
			}

			@Override
			public Status getStatus() {
				return new Status(Status.SUCCESS, null);
			}
		}, null);
	}

	@Override
	public PendingResult<Status> addCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
		LocalNode node = node(client);
		synchronized (m_mapNodes) {
			node.m_mapCapabilityListeners.put(listener, capability);
		}
		return new PendingResult<>(client, new Status(Status.SUCCESS, null), null);
	}

	@Override
	public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
		LocalNode node = node(client);
		synchronized (m_mapNodes) {
			node.m_setMessageListeners.add(listener);
		}
		return new PendingResult<>(client, new Status(Status.SUCCESS, null), null);
	}

	@Override
	public PendingResult<Status> addListener(GoogleApiClient client, ChannelListener listener) {
		LocalNode node = node(client);
		synchronized (m_mapNodes) {
			node.m_setChannelListeners.add(listener);
		}
		return new PendingResult<>(client, new Status(Status.SUCCESS, null), null);
	}

	@Override
	public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, final String path, byte[] data) {
		final LocalNode source = node(client);
		final LocalNode target = node(nodeId);
		final Status status = status(target);
		final int iRequest = m_nextId.incrementAndGet();
		final byte[] bytes = data.clone();
		SendMessageResult result = new SendMessageResult() {
			@Override
			public int getRequestId() {
				return iRequest;
			}

			@Override
			public Status getStatus() {
				return status;
			}
		};
		Runnable deliver = target == null ? null : new Runnable() {
			@Override
			public void run() {
				final MessageEvent event = new MessageEvent() {
					@Override
					public int getRequestId() {
						return iRequest;
					}

					@Override
					public String getPath() {
						return path;
					}

					@Override
					public byte[] getData() {
						return bytes;
					}

					@Override
					public String getSourceNodeId() {
						return source.m_strId;
					}
				};
				Set<MessageListener> listeners;
				synchronized (m_mapNodes) {
					listeners = new LinkedHashSet<>(target.m_setMessageListeners);
				}
				for (final MessageListener listener : listeners) {
					target.m_client.dispatch(new Runnable() {
						@Override
						public void run() {
							listener.onMessageReceived(event);
						}
					});
				}
			}
		};
		return new PendingResult<>(client, result, deliver);
	}

	@Override
	public PendingResult<OpenChannelResult> openChannel(GoogleApiClient client, String nodeId, String path) {
		final LocalNode source = node(client);
		final LocalNode target = node(nodeId);
		final Status status = status(target);
		final Pipe pipe = new Pipe();
		final LocalChannel opened = target == null ? null : new LocalChannel(target.m_strId, path, pipe);
		OpenChannelResult result = new OpenChannelResult() {
			@Override
			public Channel getChannel() {
				return opened;
			}

			@Override
			public Status getStatus() {
				return status;
			}
		};
		Runnable open = target == null ? null : new Runnable() {
			@Override
			public void run() {
				final LocalChannel received = new LocalChannel(source.m_strId, opened.m_strPath, pipe);
				Set<ChannelListener> listeners;
				synchronized (m_mapNodes) {
					listeners = new LinkedHashSet<>(target.m_setChannelListeners);
				}
				for (final ChannelListener listener : listeners) {
					target.m_client.dispatch(new Runnable() {
						@Override
						public void run() {
							listener.onChannelOpened(received);
						}
					});
				}
			}
		};
		return new PendingResult<>(client, result, open);
	}

	/** One end of a channel: the node at the other end, the path, and the bytes between them. */
	static class LocalChannel implements Channel {
		final String m_strNodeId;
		final String m_strPath;
		final Pipe m_pipe;

		LocalChannel(String strNodeId, String strPath, Pipe pipe) {
			m_strNodeId = strNodeId;
			m_strPath = strPath;
			m_pipe = pipe;
		}

		@Override
		public String getNodeId() {
			return m_strNodeId;
		}

		@Override
		public String getPath() {
			return m_strPath;
		}

		@Override
		public PendingResult<GetInputStreamResult> getInputStream(GoogleApiClient client) {
			return new PendingResult<GetInputStreamResult>(client, new GetInputStreamResult() {
				@Override
				public InputStream getInputStream() {
					return m_pipe.m_in;
				}

				@Override
				public Status getStatus() {
					return new Status(Status.SUCCESS, null);
				}
			}, null);
		}

		@Override
		public PendingResult<GetOutputStreamResult> getOutputStream(GoogleApiClient client) {
			return new PendingResult<GetOutputStreamResult>(client, new GetOutputStreamResult() {
				@Override
				public OutputStream getOutputStream() {
					return m_pipe.m_out;
				}

				@Override
				public Status getStatus() {
					return new Status(Status.SUCCESS, null);
				}
			}, null);
		}

		@Override
		public PendingResult<Status> close(GoogleApiClient client) {
			m_pipe.close();
			return new PendingResult<>(client, new Status(Status.SUCCESS, null), null);
		}
	}

	/**
	 * The bytes of a channel: the writer never waits, the reader waits for bytes until the writer
	 * closes (then end of stream).
	 */
	static class Pipe {
		byte[] m_buffer = new byte[1024];
		int m_iStart, m_iEnd;
		boolean m_bClosed;

		final OutputStream m_out = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				synchronized (Pipe.this) {
					if (m_bClosed) {
						throw new IOException("channel closed");
					}
					if (m_iEnd + len > m_buffer.length) {
						byte[] grown = new byte[Math.max(m_buffer.length * 2, m_iEnd - m_iStart + len)];
						System.arraycopy(m_buffer, m_iStart, grown, 0, m_iEnd - m_iStart);
						m_iEnd -= m_iStart;
						m_iStart = 0;
						m_buffer = grown;
					}
					System.arraycopy(b, off, m_buffer, m_iEnd, len);
					m_iEnd += len;
					Pipe.this.notifyAll();
				}
			}

			@Override
			public void close() {
				Pipe.this.close();
			}
		};

		final InputStream m_in = new InputStream() {
			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				synchronized (Pipe.this) {
					while (m_iStart == m_iEnd && !m_bClosed) {
						try {
							Pipe.this.wait();
						} catch (InterruptedException e) {
							throw new IOException(e);
						}
					}
					if (m_iStart == m_iEnd) {
						return -1;
					}
					int n = Math.min(len, m_iEnd - m_iStart);
					System.arraycopy(m_buffer, m_iStart, b, off, n);
					m_iStart += n;
					return n;
				}
			}

			@Override
			public void close() {
				Pipe.this.close();
			}
		};

		synchronized void close() {
			m_bClosed = true;
			notifyAll();
		}
	}
}
