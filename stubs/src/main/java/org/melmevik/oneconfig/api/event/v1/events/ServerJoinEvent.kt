// Stand-in for the settings library's event posted when the client joins a server.
package org.melmevik.oneconfig.api.event.v1.events

class ServerJoinEvent
