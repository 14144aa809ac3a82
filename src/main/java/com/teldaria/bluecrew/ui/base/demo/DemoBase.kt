/*
 * Holds the fixtures that demo data builders share: a demo user, a start time and a list of names,
 * with seedDatabase left for each subclass to store its own records. The admin flag passed to the
 * constructor picks the user's account type and external id. startTime is fixed once when the
 * object is built, so every date a subclass derives from it shares one base.
 */
package com.teldaria.bluecrew.ui.base.demo

import com.teldaria.bluecrew.data.enums.AccountStatus
import com.teldaria.bluecrew.data.enums.AccountType
import com.teldaria.bluecrew.data.models.Address
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.data.util.addMinutes
import com.teldaria.bluecrew.data.util.minute
import com.teldaria.bluecrew.data.util.second
import java.util.Calendar

/**
 * Subclass property initializers run after this constructor, so they can already read startTime
 * and names, while user is only built on its first read.
 */
abstract class DemoBase(private val admin: Boolean)
{
    /**
     * Built once on first access and then reused; the address, token and contact values are fixed,
     * and only accountType and externalId change with admin.
     */
    val user by lazy {
        User(
            accountType = if (admin) AccountType.DEMO_ADMIN else AccountType.DEMO,
            address = Address(
                city = "San Francisco",
                latitude = 37.7439,
                longitude = -122.4170,
                state = "CA",
                street = "100 Example Street",
                null,
                zipcode = "94110"
            ),
            authToken = "DEMO_AUTH",
            email = "demo@acme.example",
            externalId = if (admin) "mgrDemoExternalId" else "demoExternalId",
            firstName = "Demo",
            internal_id = 1,
            lastName = "Account",
            phone = "(555) 555-5555",
            pointsTotal = 265,
            profileUrl = null,
            referralCode = "ACME1",
            status = AccountStatus.ELIGIBLE,
            companyId = 2,
        )
    }

    // Quarter hour between 15 and 30 minutes from now
    val startTime = Calendar.getInstance()
        .apply { second = 0 }
        .apply { addMinutes(30 - minute % 15) }
        .time
    /**
     * Implementations write their demo records to storage; DemoSeeder clears the manager stores
     * first and then saves its prebuilt lists.
     */
    abstract fun seedDatabase()
    /**
     * Pairs a first and last name so callers can destructure each entry as (first, last).
     */
    data class Name(val first: String, val last: String)
    companion object
    {
        // Holds 48 entries; DemoSeeder turns each position into a worker id and external id,
        // splits workers between jobs by id parity and sizes jobs and crews from indexes, so
        // reordering or adding names changes all of those.
        val names = listOf(
            Name("Abel", "Underwood"),
            Name("Tia", "Zhang"),
            Name("Kennedy", "Juarez"),
            Name("Hillary", "Hester"),
            Name("Damian", "Cook"),
            Name("Lesly", "Blackburn"),
            Name("Maia", "Sullivan"),
            Name("Johanna", "Cruz"),
            Name("Tristian", "Chavez"),
            Name("Pamela", "Cannon"),
            Name("Aria", "Rose"),
            Name("Anya", "Dean"),
            Name("Sterling", "Lucas"),
            Name("Iyana", "Barrera"),
            Name("Amaris", "Leon"),
            Name("Julianna", "Bradshaw"),
            Name("Andrew", "Rocha"),
            Name("Imani", "Mahoney"),
            Name("Jaquan", "Mcclure"),
            Name("Bridget", "Berry"),
            Name("Kylie", "Baird"),
            Name("Angel", "Mitchell"),
            Name("Sophia", "Kim"),
            Name("Cecelia", "Tate"),
            Name("Timothy", "Moss"),
            Name("Amani", "Marks"),
            Name("Janelle", "West"),
            Name("Zack", "Ware"),
            Name("Aidyn", "Blackwell"),
            Name("Skye", "Dennis"),
            Name("Jaylon", "Frost"),
            Name("Darren", "Oneill"),
            Name("Lily", "Duncan"),
            Name("Jazmine", "Cobb"),
            Name("Eve", "Hogan"),
            Name("Neil", "Hansen"),
            Name("Livia", "Garrett"),
            Name("Wade", "Abbott"),
            Name("Justice", "Mcknight"),
            Name("Frankie", "Odom"),
            Name("August", "Dodson"),
            Name("Cameron", "Hensley"),
            Name("Emmy", "Lin"),
            Name("Asa", "Rivera"),
            Name("Jasmine", "Espinoza"),
            Name("Zackary", "Sawyer"),
            Name("Addison", "Hutch"),
            Name("Josiah", "Benson"),
        )
    }
}
